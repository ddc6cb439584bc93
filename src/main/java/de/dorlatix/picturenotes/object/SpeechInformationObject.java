package de.dorlatix.picturenotes.object;

import java.util.List;

/**
 * One section of recognised speech: the field it fills and its words in spoken order.
 */
public class SpeechInformationObject {

    public enum SpeechInfoObjType {NAME, CATEGORY, TAGS, DESCRIPTION}

    private SpeechInfoObjType type;
    private List<String> words;

    public SpeechInformationObject(SpeechInfoObjType type, List<String> words) {
        this.type = type;
        this.words = words;
    }

    public SpeechInfoObjType getType() {
        return type;
    }

    public List<String> getWords() {
        return words;
    }
}
