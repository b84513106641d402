/*
 * Runs each demo's main with System.out captured and compares the printed text. run first writes
 * the given lines, newline-separated, to the fixed path the program reads. In finally it restores
 * the stream and deletes that file. With a null path nothing is written and the delete targets a
 * file named unused.
 */
package org.util.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

/** The demo programs, run in the working directory (target) as a user would. */
public class ProgramsTest {

    interface Program {
        void run() throws Exception;
    }

    private static String run(Program program, String file, String... lines) throws Exception {
        File log = new File(file == null ? "unused" : file);
        if (file != null) Files.write(log.toPath(), (String.join("\n", lines) + "\n").getBytes());
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out));
        try {
            program.run();
        } finally {
            System.setOut(old);
            log.delete();
        }
        return out.toString();
    }

    @Test
    public void testAllPrintsTheSlowPair() throws Exception {
        // The printed pair is the first connect line and the response line, 12.5 seconds apart,
        // hence 12500. %n makes the expected text follow the platform line separator.
        String out = run(() -> TestAll.main(new String[0]), "C:\\Users\\devuser\\Desktop\\payment-gateway.log",
                "INFO  2014-01-01 10:00:00,000 [PooledThread-1-running] IsoServer  - client 10.0.0.9 connected",
                "INFO  2014-01-01 10:00:12,500 [response-partner.async-3] IsoServer - response sent",
                "INFO  2014-01-01 10:01:00,000 [PooledThread-2-running] IsoServer  - client 10.0.0.9 connected",
                "INFO  2014-01-01 10:01:01,000 [PooledThread-2-running] IsoServer  - pack message = 0210A020");
        assertEquals(String.format("2%n2%n------------------------------%n    1 :01-01-2014:10:00:00,0%n"
                + "    2 :01-01-2014:10:00:12,500%n12500 : MiniSeconds%n------------------------------%n"), out);
    }

    @Test
    public void readFilePrintsUpdatesAndTheirCount() throws Exception {
        // Only the brace-wrapped lines become update statements. The other line is skipped, and
        // the final number counts the updates.
        String out = run(() -> ReadFile.main(new String[0]), "D:\\CentralSwitch_DAO.log",
                "{pi_user=an, pi_trans_detail=pay 2006626504468, pi_end_date=2014-01-01, pi_trans_id=7}",
                "other line",
                "{pi_user=binh, pi_trans_detail=refund, pi_end_date=2014-01-02, pi_trans_id=8}");
        assertEquals(String.format("update tb_transaction set chitiet_gd='pay 1006626504468' where khoa=7;%n"
                + "update tb_transaction set chitiet_gd='refund' where khoa=8;%n2%n"), out);
    }

    @Test
    public void daoTestPrintsItsLiteral() throws Exception {
        String out = run(() -> DaoTest.main(new String[0]), null);
        // The printed literal must be exactly 408 lowercase hex digits, optionally followed by
        // whitespace.
        assertTrue(out.matches("[0-9a-f]{408}\\s*"));
    }
}
