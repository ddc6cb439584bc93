/*
 * Checks how SaveSpeechRecognitionHelper.recognize splits a spoken sentence into typed sections.
 * Words before any trigger form the name, and English or German trigger words open a category,
 * tags or description section.
 */
package de.dorlatix.picturenotes.helper;

import de.dorlatix.picturenotes.object.SpeechInformationObject;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SaveSpeechRecognitionHelperTest {

    /**
     * Joins each section's type with its word list, e.g. NAME[Beach], so a whole result compares
     * as one string.
     */
    private static String sections(String spoken) {
        StringBuilder sb = new StringBuilder();
        for (SpeechInformationObject section : SaveSpeechRecognitionHelper.recognize(spoken))
            sb.append(section.getType()).append(section.getWords());
        return sb.toString();
    }

    @Test
    public void splitsIntoNameCategoryTagsAndDescription() {
        assertEquals("NAME[Beach]TAGS[sun, sea]", sections("Beach Tag sun sea"));
        assertEquals("NAME[Strand, am, Meer]CATEGORY[Urlaub]TAGS[Sonne, Sand]DESCRIPTION[ein, schöner, Abend]",
                sections("Strand am Meer Kategorie Urlaub Schlagwörter Sonne Sand Beschreibung ein schöner Abend"));
        assertEquals("NAME[Beach]CATEGORY[Holiday]TAGS[sun]DESCRIPTION[warm, evening]",
                sections("Beach Category Holiday Tags sun Description warm evening"));
    }

    @Test
    public void triggersIgnoreCaseAndEmptySectionsAreLeftOut() {
        // Triggers match in any letter case. "schlagwort" followed directly by "beschreibung"
        // yields no empty TAGS section, and a sentence that starts with a trigger has no NAME.
        assertEquals("CATEGORY[Urlaub]DESCRIPTION[schön]", sections("KATEGORIE Urlaub schlagwort beschreibung schön"));
        // Two tags triggers give two separate TAGS sections, not one merged list.
        assertEquals("TAGS[a]TAGS[b]", sections("tag a Schlagwort b"));
    }
}
