/*
 * Splits a recognized spoken sentence into typed segments. Words before the first trigger word
 * form the NAME segment. Each trigger word, German or English and matched case-insensitively,
 * closes the current segment and opens one of its mapped type. recognize builds the trigger map
 * from getTriggerList on every call and returns the segments in spoken order.
 */
package de.dorlatix.picturenotes.helper;

import de.dorlatix.picturenotes.object.SpeechInformationObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SaveSpeechRecognitionHelper {
    /**
     * Keys are stored lowercased so recognize can match any casing by lowercasing each word.
     * Several spellings map to TAGS, and a new map is built on each call.
     */
    public static HashMap<String, SpeechInformationObject.SpeechInfoObjType> getTriggerList() {
        HashMap<String, SpeechInformationObject.SpeechInfoObjType> retList = new HashMap<>();
        retList.put("Kategorie".toLowerCase(), SpeechInformationObject.SpeechInfoObjType.CATEGORY);
        retList.put("Schlagwort".toLowerCase(), SpeechInformationObject.SpeechInfoObjType.TAGS);
        retList.put("Schlagwörter".toLowerCase(), SpeechInformationObject.SpeechInfoObjType.TAGS);
        retList.put("Beschreibung".toLowerCase(), SpeechInformationObject.SpeechInfoObjType.DESCRIPTION);

        retList.put("Category".toLowerCase(), SpeechInformationObject.SpeechInfoObjType.CATEGORY);
        retList.put("Tag".toLowerCase(), SpeechInformationObject.SpeechInfoObjType.TAGS);
        retList.put("Tags".toLowerCase(), SpeechInformationObject.SpeechInfoObjType.TAGS);
        retList.put("Description".toLowerCase(), SpeechInformationObject.SpeechInfoObjType.DESCRIPTION);
        return retList;
    }

    public static List<SpeechInformationObject> recognize(String toRecognize) {
        HashMap<String, SpeechInformationObject.SpeechInfoObjType> trigger = getTriggerList();
        List<SpeechInformationObject> returnList = new ArrayList<>();

        // The type stays NAME until the first trigger. The segment still open at the end is always
        // added, even when empty, for example when the input ends on a trigger word.
        SpeechInformationObject.SpeechInfoObjType currentObjectType = SpeechInformationObject.SpeechInfoObjType.NAME;
        List<String> words = new ArrayList<>();
        // Splitting on single spaces keeps empty strings for repeated spaces, and an empty input
        // yields one empty word under NAME.
        String[] inputs = toRecognize.split(" ");
            for (int i = 0; i < inputs.length ; i++) {
                String word = inputs[i];
                // A trigger at the start, or right after another trigger, finds no collected
                // words, so nothing is saved for the type before it. Example: "Beach kategorie
                // Trip tags sand sun" gives NAME [Beach], CATEGORY [Trip], TAGS [sand, sun].
                if (trigger.containsKey(word.toLowerCase())) {
                    // save previously written words
                    if (words.size() > 0)
                        returnList.add(new SpeechInformationObject(currentObjectType, new ArrayList<>(words)));
                    // start with new words in new type
                    words.clear();
                    currentObjectType = trigger.get(word.toLowerCase());
                } else {
                    // always add words
                    words.add(word);
                }


        }
        // we have to save the last one
        returnList.add(new SpeechInformationObject(currentObjectType, new ArrayList<>(words)));
        words.clear();

        return returnList;
    }
}
