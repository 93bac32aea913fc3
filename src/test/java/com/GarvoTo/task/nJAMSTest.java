/*
 * Gives createSharednJAMS an export whose only global variable, nJAMS/DataProvider/JMS/serverURL,
 * the test treats as not on the list. It expects false back, while the output file is still
 * written with its server left as %%%%, an empty variable name.
 */
package com.GarvoTo.task;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs from the repository root, so the shipped conf/ gives the nJAMS list. */
public class nJAMSTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void noListedGlobalVariableMeansNoNJAMS() throws Exception {
		File exported = tmp.newFile("Orders.xml");
		Files.writeString(exported.toPath(), "<application><NVPairs name=\"Global Variables\">"
				+ "<NameValuePair><name>nJAMS/DataProvider/JMS/serverURL</name><value>x</value></NameValuePair>"
				+ "</NVPairs></application>");
		File out = new File(tmp.getRoot(), "Orders_nJAMSShared.xml");

		assertFalse(nJAMS.createSharednJAMS(exported.getPath(), out.getPath()));
		assertTrue(Files.readString(out.toPath()).contains("<server>%%%%</server>"));
	}

}
