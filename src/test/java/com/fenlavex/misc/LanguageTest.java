/*
 * Sets the language by code and checks Language's texts. "pt_BR" matches the Portuguese texts, and
 * an unknown "xx" falls back to English, replacing the texts the previous code set.
 */
package com.fenlavex.misc;

import static org.junit.Assert.*;

import org.junit.Test;

/** The phone's language code picks the texts, by contains, falling back to English. */
public class LanguageTest {

	@Test
	public void regionCodesMatchAndUnknownCodesFallBackToEnglish() {
		Language.setLanguage("pt_BR");
		assertEquals("Nome do seu Cat", Language.NAMING);
		assertEquals("sim", Language.YES);
		assertEquals("est\u00e1 com fome!", Language.NOTIFICATION[0]);

		Language.setLanguage("xx");
		assertEquals("Name your Cat", Language.NAMING);
		assertEquals("Yes", Language.YES);
		assertEquals("No", Language.NO);
		assertArrayEquals(new String[] { "is hungry!", "is Dirty!", "is tired!" }, Language.NOTIFICATION);
	}
}
