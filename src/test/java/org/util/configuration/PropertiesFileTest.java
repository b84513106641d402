package org.util.configuration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class PropertiesFileTest {

    @Test
    public void classpathResourceIsFoundAndCached() {
        PropertiesFile props = PropertiesFile.getInstance("config.properties");
        assertEquals("ABC Bank", props.getString("bank.name"));
        assertSame(props, PropertiesFile.getInstance("config.properties"));
        assertEquals("Đồng", props.getStringUTF8("currency"));
        assertArrayEquals(new String[] { "Một", "Hai" }, props.getStringArrayUTF8("units"));
    }

    @Test
    public void fileInTheWorkingDirectoryWinsOverTheClasspath() throws Exception {
        File file = new File("config.properties");
        Files.write(file.toPath(), "bank.name=On Disk\n".getBytes());
        try {
            assertEquals("On Disk", new PropertiesFile("config.properties").getString("bank.name"));
        } finally {
            file.delete();
        }
    }

    @Test
    public void missingFileLeavesAnEmptyConfiguration() {
        assertTrue(new PropertiesFile("no-such.properties").isEmpty());
    }
}
