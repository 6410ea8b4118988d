package fr.belradex.apps.android.fd10217.customClass;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * Html.fromHtml hands this handler the tags it does not handle itself. It lays lists out as text:
 * each list item on its own line behind a bullet, and a line break after the list. Other tags
 * are left as they are.
 */
public class MyTagHandler implements Html.TagHandler {

    private static final String BULLET = "\u2022 ";

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase("li")) {
            if (opening) {
                newLine(output);
                output.append(BULLET);
            } else {
                newLine(output);
            }
        } else if (tag.equalsIgnoreCase("ul") || tag.equalsIgnoreCase("ol")) {
            newLine(output);
        }
    }

    /**
     * Ends the current line unless the text is empty or already ends one.
     */
    private static void newLine(Editable output) {
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
            output.append('\n');
        }
    }
}
