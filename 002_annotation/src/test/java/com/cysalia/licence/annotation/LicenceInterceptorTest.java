/*
 * Tests the licence interceptor that @EnableLicence sets up, against an in-process HTTP server
 * standing in for the licence status service. The server records every query string it receives in
 * queries, so tests can assert which product and module were asked about and how often. The
 * failing flag switches it to answering 500. The service address is supplied through
 * @DynamicPropertySource, and one test redirects it to a closed port through the interceptor bean.
 */
package com.cysalia.licence.annotation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.cysalia.licence.annotation.impl.LicenceInterceptor;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.context.junit.jupiter.web.SpringJUnitWebConfig;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;

import stubs.LicenceServer;

/**
 * 每个测试一个新的上下文，状态缓存为空；许可服务由 stubs/ 的替身应答，它总是拒绝。
 */
@SpringJUnitWebConfig(LicenceInterceptorTest.App.class)
@DirtiesContext(classMode = DirtiesContext.ClassMode.AFTER_EACH_TEST_METHOD)
class LicenceInterceptorTest {

    /**
     * Written by the server thread and read by the test thread, so it is a thread-safe list.
     */
    private static final List<String> queries = new CopyOnWriteArrayList<>();
    /**
     * volatile so the server thread sees the value the test sets.
     */
    private static volatile boolean failing;
    private static HttpServer licenceService;

    @Autowired
    WebApplicationContext context;

    MockMvc mvc;

    @BeforeAll
    static void startLicenceService() throws Exception {
        LicenceServer stub = new LicenceServer();
        // Port 0 lets the system pick a free port, which licenceAddr reads back later.
        licenceService = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        licenceService.createContext("/", exchange -> {
            // Recorded before any answer is sent, so failing requests are counted too.
            queries.add(exchange.getRequestURI().getQuery());
            if (failing) {
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
            } else {
                stub.handle(exchange);
            }
        });
        licenceService.start();
    }

    @AfterAll
    static void stopLicenceService() {
        licenceService.stop(0);
    }

    @DynamicPropertySource
    static void licenceAddr(DynamicPropertyRegistry registry) {
        // The supplier is resolved when the context is built, after startLicenceService has bound
        // the port.
        registry.add("icenter.licence.status.addr", () -> "http://localhost:" + licenceService.getAddress().getPort() + "/licence/status");
    }

    @BeforeEach
    void setUp() {
        queries.clear();
        failing = false;
        // Rebuilt for every test because each test method gets a new context.
        mvc = MockMvcBuilders.webAppContextSetup(context).build();
    }

    @Test
    void refusedModuleAnswersForbidden() throws Exception {
        mvc.perform(get("/query"))
                .andExpect(status().isForbidden())
                .andExpect(jsonPath("$.code").value("00010003"))
                .andExpect(jsonPath("$.message").value("该query模块未经过授权"));
        // Exactly one status call, carrying the global product and module.
        assertEquals(List.of("productName=place&moduleName=query"), queries);
    }

    @Test
    void excludedPathsAndIgnoredHandlersAreNotChecked() throws Exception {
        mvc.perform(get("/public/info")).andExpect(content().string("info"));
        mvc.perform(get("/health")).andExpect(content().string("health"));
        mvc.perform(get("/ignored")).andExpect(content().string("ignored"));
        // No status call at all for excluded paths or ignored handlers.
        assertEquals(List.of(), queries);
    }

    @Test
    void varifyLicenceChecksItsModuleUnderTheGlobalProduct() throws Exception {
        mvc.perform(get("/report"))
                .andExpect(status().isForbidden())
                .andExpect(jsonPath("$.message").value("该report模块未经过授权"));
        assertEquals(List.of("productName=place&moduleName=report"), queries);
    }

    @Test
    void serviceAnsweringAnErrorIsReported() throws Exception {
        // The stub answers 500 with no body, which is reported as a server error with its own
        // code.
        failing = true;
        mvc.perform(get("/query"))
                .andExpect(status().isInternalServerError())
                .andExpect(jsonPath("$.code").value("10010001"));
    }

    @Test
    void serviceDownIsReported() throws Exception {
        int closedPort;
        // Binding port 0 and closing at once yields a port that nothing listens on.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Points the bean at the closed port directly; the change lasts only for this test, since
        // the context is discarded afterwards.
        context.getBean(LicenceInterceptor.class).setLicenceStatusAddr("http://localhost:" + closedPort + "/licence/status");
        mvc.perform(get("/query"))
                .andExpect(status().is(451))
                .andExpect(jsonPath("$.code").value("10010002"));
    }

    @Test
    void statusIsAskedOnceWithinTheExpireTime() throws Exception {
        mvc.perform(get("/query")).andExpect(status().isForbidden());
        mvc.perform(get("/query")).andExpect(status().isForbidden());
        // The second request is served from the status cache, so the service is queried only once.
        assertEquals(1, queries.size());
    }

    /**
     * Minimal web context that enables the licence check the same way the example application
     * does.
     */
    @Configuration
    @EnableWebMvc
    @EnableLicence(product = "place", module = "query", excludePatterns = {"/public/**", "/health"})
    static class App {
        @Bean
        Handlers handlers() {
            return new Handlers();
        }
    }

    /**
     * Mirrors the example application's endpoints so every licence case has a route.
     */
    @RestController
    static class Handlers {
        @GetMapping("/query")
        String query() {
            return "query";
        }

        @GetMapping("/public/info")
        String info() {
            return "info";
        }

        @GetMapping("/health")
        String health() {
            return "health";
        }

        @IgnoreLicence
        @GetMapping("/ignored")
        String ignored() {
            return "ignored";
        }

        @VarifyLicence(module = "report")
        @GetMapping("/report")
        String report() {
            return "report";
        }
    }
}
