/*
 * Supplies one fixed block of CSS wrapped in a style element, returned as a string for use in HTML
 * markup. It pads an editor area and gives blockquotes margins, a left border and 70 percent
 * opacity. It also defines one class per named color, so any markup that uses those class names
 * renders text in that color.
 */
package com.alderen.helper;

public class CssHelper {

    /**
     * Rewritten with the same text on every call; it holds no other state.
     */
    private static String cssString;

    /**
     * The result starts with <style> and ends with </style>, so it can go straight into HTML
     * without extra wrapping.
     */
    public static String getCSSTable() {
        // Both opacity and the older filter: alpha(opacity=70) are set, so engines that read
        // either form dim the quote to 70 percent. The !important marks let the margin and border
        // rules override competing rules in the page.
        cssString =
                "<style>" +
                        "/*used for inbox compose, reply forms*/\n" +
                        ".inbox-editor {\n" +
                        "  padding: 10px;\n" +
                        "  margin: 0 !important;\n" +
                        "}\n" +
                        "\n" +
                        "\n" +
                        "blockquote {\n" +
                        "  margin-top: 20px;\n" +
                        "  margin-left: 10px;\n" +
                        "  margin-bottom: 20px;\n" +
                        "  border-left: 1px solid #666 !important;\n" +
                        "  padding-left: 5px;\n" +
                        "  display: block;\n" +
                        "  opacity: 0.7;\n" +
                        "  filter: alpha(opacity=70);\n" +
                        "}\n" +
                        "\n" +
                        "\n" +
                        ".wysiwyg-color-black {\n" +
                        "  color: black;\n" +
                        "}\n" +
                        "\n" +
                        ".wysiwyg-color-silver {\n" +
                        "  color: silver;\n" +
                        "}\n" +
                        "\n" +
                        ".wysiwyg-color-gray {\n" +
                        "  color: gray;\n" +
                        "}\n" +
                        "\n" +
                        ".wysiwyg-color-white {\n" +
                        "  color: white;\n" +
                        "}\n" +
                        "\n" +
                        ".wysiwyg-color-maroon {\n" +
                        "  color: maroon;\n" +
                        "}\n" +
                        "\n" +
                        ".wysiwyg-color-red {\n" +
                        "  color: red;\n" +
                        "}\n" +
                        "\n" +
                        ".wysiwyg-color-purple {\n" +
                        "  color: purple;\n" +
                        "}\n" +
                        "\n" +
                        ".wysiwyg-color-fuchsia {\n" +
                        "  color: fuchsia;\n" +
                        "}\n" +
                        "\n" +
                        ".wysiwyg-color-green {\n" +
                        "  color: green;\n" +
                        "}\n" +
                        "\n" +
                        ".wysiwyg-color-lime {\n" +
                        "  color: lime;\n" +
                        "}\n" +
                        "\n" +
                        ".wysiwyg-color-olive {\n" +
                        "  color: olive;\n" +
                        "}\n" +
                        "\n" +
                        ".wysiwyg-color-yellow {\n" +
                        "  color: yellow;\n" +
                        "}\n" +
                        "\n" +
                        ".wysiwyg-color-navy {\n" +
                        "  color: navy;\n" +
                        "}\n" +
                        "\n" +
                        ".wysiwyg-color-blue {\n" +
                        "  color: blue;\n" +
                        "}\n" +
                        "\n" +
                        ".wysiwyg-color-teal {\n" +
                        "  color: teal;\n" +
                        "}\n" +
                        "\n" +
                        ".wysiwyg-color-aqua {\n" +
                        "  color: aqua;\n" +
                        "}\n" +
                        "\n" +
                        ".wysiwyg-color-orange {\n" +
                        "  color: orange;\n" +
                        "}" +
                        "</style>";
        // Every part is a string literal, so the concatenation is a compile-time constant and each
        // call returns the same interned String.
        return cssString;
    }
}
