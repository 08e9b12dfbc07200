package com.telbetix.kokos.sdk.model.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A format of a layout. Section positions are hierarchical: a section whose Pos extends the Pos
 * of a section already added (A1 after A) is nested in it, otherwise it is a top-level section.
 */
public class LayoutFmt {

    private List<LayoutSection> sections = new ArrayList<>();

    public LayoutFmt() {
    }

    public void addSection(LayoutSection section) {
        LayoutSection parent = findParent(sections, section.getPos());
        (parent != null ? parent.getSections() : sections).add(section);
    }

    /**
     * Searches the nested sections too; null when no section has that Pos.
     */
    public LayoutSection getSectionById(String pos) {
        return findById(sections, pos);
    }

    public List<LayoutSection> getSections() {
        return sections;
    }

    private static LayoutSection findParent(List<LayoutSection> candidates, String pos) {
        for (LayoutSection candidate : candidates) {
            String candidatePos = candidate.getPos();
            if (pos != null && candidatePos != null && pos.length() > candidatePos.length()
                    && pos.startsWith(candidatePos)) {
                LayoutSection deeper = findParent(candidate.getSections(), pos);
                return deeper != null ? deeper : candidate;
            }
        }
        return null;
    }

    private static LayoutSection findById(List<LayoutSection> candidates, String pos) {
        for (LayoutSection candidate : candidates) {
            if (candidate.getPos() != null && candidate.getPos().equals(pos)) {
                return candidate;
            }
            LayoutSection nested = findById(candidate.getSections(), pos);
            if (nested != null) {
                return nested;
            }
        }
        return null;
    }
}
