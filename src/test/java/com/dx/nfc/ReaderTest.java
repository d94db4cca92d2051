/*
 * Runs the Reader program end to end as a separate JVM, fed by a Python stub that serves the cards
 * listed in a text file on a tty path, and checks its output line by line; a second test checks
 * that a Reader on port -1 throws NfcException.
 */
package com.dx.nfc;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

public class ReaderTest
{
	@Test(timeout = 30000)
	public void programPrintsEachCardAndItsTickets() throws Exception
	{
		Path dir = Files.createTempDirectory("nfc");
		Path cards = Files.write(dir.resolve("cards.txt"), "0000BEEF\n04A1B2C3 00000001 12345A0F\n".getBytes());
		Process reader = new ProcessBuilder("python3", "stubs/reader.py", cards.toString(), dir + "/tty1").inheritIO().start();
		// Waits until the stub has created tty1, so the program is not started before its port
		// exists.
		while (!Files.exists(dir.resolve("tty1")))
			Thread.sleep(50);
		ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-Djava.library.path=target", "-cp", "target/classes", "com.dx.nfc.Reader");
		builder.environment().put("NFC_PORT", dir + "/tty%d");
		Process program = builder.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		try
		{
			BufferedReader out = new BufferedReader(new InputStreamReader(program.getInputStream()));
			// Each ticket prints as the decimal value of its hex text, so 00000001 gives 1 and
			// 12345A0F gives 305420815.
			for (String line : new String[] {"Waiting for card", "Card found (0000BEEF), reading tickets",
					"Card found (04A1B2C3), reading tickets", "1", "305420815"})
				assertEquals(line, out.readLine());
		}
		finally
		{
			// The program is killed here because it never exits on its own, and waitFor makes sure
			// it has ended before the test returns.
			program.destroyForcibly().waitFor();
			reader.destroy();
		}
	}
	
	@Test(expected = NfcException.class)
	public void portWithNothingBehindItThrows() throws NfcException
	{
		new Reader(-1);
	}
}
