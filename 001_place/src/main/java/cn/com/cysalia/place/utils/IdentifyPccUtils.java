/*
 * Splits Chinese text into words with the jieba segmenter once Spring has built the bean. At
 * startup it makes sure a user dictionary file exists at the configured path, seeding it from the
 * copy bundled on the classpath, loads it into jieba's shared dictionary, and then creates the
 * segmenter that identify uses.
 */
package cn.com.cysalia.place.utils;

import com.huaban.analysis.jieba.JiebaSegmenter;
import com.huaban.analysis.jieba.WordDictionary;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Component;

@Component
public class IdentifyPccUtils {


    private static final Logger log = LoggerFactory.getLogger(IdentifyPccUtils.class);

    /**
     * Set only by initJieBa, so identify depends on that startup hook having run; until then this
     * is null.
     */
    JiebaSegmenter segmenter = null;

    /**
     * Filesystem path of the user dictionary, used both as the copy target and as the load source.
     */
    @Value("${place.jieba.dict-path}")
    private String dictPath;

    @PostConstruct
    public void initJieBa() {
        try {
            File dictFile = new File(dictPath);

            // 判断是否存在路径
            if (!dictFile.exists()) {
                // 如果不存在则将资源文件拷贝到该路径下
                try (InputStream is = new ClassPathResource("dicts/jieba.dict").getInputStream()) {
                    // Runs only when the file is absent, so an existing dictionary at that path is
                    // never replaced by the bundled one.
                    Files.copy(is, dictFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                } catch (Exception e) {
                    log.error("初始化词典出错", e);
                }
            }
            // Loading must follow the copy. If either step fails, the error is only logged and
            // the segmenter works without the words that did not load.
            WordDictionary.getInstance().loadUserDict(Paths.get(dictPath));
        } catch (Exception e) {
            log.error("加载分词词典出错", e);
        }
        // Built outside the try, so the segmenter exists even when dictionary setup failed.
        segmenter = new JiebaSegmenter();
    }

    public List<String> identify(String text) {
        // Returns the words in order as plain strings, without their offsets.
        return segmenter.sentenceProcess(text);
    }
}
