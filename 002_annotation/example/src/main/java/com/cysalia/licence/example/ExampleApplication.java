/*
 * Runs a small web app whose endpoints show each licence case: /query is checked under the global
 * module, /public/info and /health are skipped by path pattern, /ignored is skipped by annotation,
 * and /report is checked under its own module.
 */
package com.cysalia.licence.example;

import com.cysalia.licence.annotation.EnableLicence;
import com.cysalia.licence.annotation.IgnoreLicence;
import com.cysalia.licence.annotation.VarifyLicence;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 许可注解示例：全局校验 place 产品的 query 模块，/public/** 和 /health 不校验
 */
@SpringBootApplication
@RestController
@EnableLicence(product = "place", module = "query", excludePatterns = {"/public/**", "/health"})
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    @GetMapping("/query")
    public String query() {
        return "query";
    }

    @GetMapping("/public/info")
    public String info() {
        return "info";
    }

    @GetMapping("/health")
    public String health() {
        return "health";
    }

    // Opts this single handler out of the check even though its path is not excluded.
    @IgnoreLicence
    @GetMapping("/ignored")
    public String ignored() {
        return "ignored";
    }

    // Only the module is overridden; the product still comes from @EnableLicence.
    @VarifyLicence(module = "report")
    @GetMapping("/report")
    public String report() {
        return "report";
    }
}
