package com.velrelix.esb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileReaderMediatorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String input(int lines) throws Exception {
		File csv = tmp.newFile("in.csv");
		Files.write(csv.toPath(), Collections.nCopies(lines, "a,b"));
		return csv.toURI().toString();
	}

	private List<String> lines(File dir, String name) throws Exception {
		return Files.readAllLines(new File(dir, name).toPath());
	}

	@Test
	public void splitsDownloadIntoNumberedFilesEndingWithEof() throws Exception {
		File out = tmp.newFolder("out");
		assertTrue(new FileReaderMediator().mediate(
				SynapseExample.messageContext(input(5003), "data", out.getPath() + File.separator)));
		assertEquals(5000, lines(out, "data_0001.csv").size());
		assertEquals(3, lines(out, "data_0002.csv").size());
		assertEquals(Collections.singletonList("EOF"), lines(out, "data_0003.csv"));
		assertEquals(3, out.list().length);
	}

	@Test
	public void refusesOutputFileOutsideFolder() throws Exception {
		File out = tmp.newFolder("out");
		assertFalse(new FileReaderMediator().mediate(
				SynapseExample.messageContext(input(2), "../x", out.getPath() + File.separator)));
		assertEquals(0, out.list().length);
		assertEquals(2, tmp.getRoot().list().length);
	}
}
