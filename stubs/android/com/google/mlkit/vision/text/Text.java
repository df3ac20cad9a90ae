// Stand-in for ML Kit text recognition (com.google.mlkit): recognised text as blocks (paragraphs), lines and elements (words).
package com.google.mlkit.vision.text;

import java.util.ArrayList;
import java.util.List;

public class Text {
    /**
     * Elements here hold only a word of text; ML Kit's Text.Element also gives a bounding box and
     * corner points, which this stub lacks.
     */
    public static class Element {
        private final String text;

        Element(String text) { this.text = text; }

        public String getText() { return text; }
    }

    public static class Line {
        private final String text;
        private final List<Element> elements = new ArrayList<>();

        Line(String text) {
            this.text = text.trim();
            for (String word : this.text.split("\\s+")) elements.add(new Element(word));
        }

        public String getText() { return text; }

        public List<Element> getElements() { return elements; }
    }

    public static class TextBlock {
        private final String text;
        private final List<Line> lines = new ArrayList<>();

        TextBlock(String text) {
            this.text = text;
            for (String line : text.split("\n")) lines.add(new Line(line));
        }

        public String getText() { return text; }

        public List<Line> getLines() { return lines; }
    }

    private final String text;
    private final List<TextBlock> textBlocks = new ArrayList<>();

    // tesseract's output: paragraphs parted by blank lines, ending in a form feed.
    Text(String output) {
        String clean = output.replaceAll("[ \\t\\f]+\n", "\n").trim();
        text = clean.replaceAll("\n{2,}", "\n");
        if (!clean.isEmpty()) for (String block : clean.split("\n{2,}")) textBlocks.add(new TextBlock(block));
    }

    public String getText() { return text; }

    public List<TextBlock> getTextBlocks() { return textBlocks; }
}
