/*
 * Joins the saved bride and groom names into one display line.
 */
package de.fensatra.bohoweddingcountdownwidget;

public class NameDisplayer {
    private static final String NAME_SEPERATOR = " & ";
    private Preffy preffy;

    public NameDisplayer(Preffy preffy) {
        this.preffy = preffy;
    }

    public String getNameString() {
        String groom = preffy.getString(Preffy.GROOM, "").trim();
        String bride = preffy.getString(Preffy.BRIDE, "").trim();
        StringBuilder b = new StringBuilder();
        // Both names give "bride & groom" with the bride first; one name alone is returned by
        // itself, and with both blank or missing the result is empty.
        if (!groom.isEmpty() && !bride.isEmpty()) {
            b.append(bride).append(NAME_SEPERATOR).append(groom);
        } else if (groom.isEmpty() && !bride.isEmpty())
            b.append(bride);
        else if (!groom.isEmpty() && bride.isEmpty())
            b.append(groom);

        return b.toString();
    }
}
