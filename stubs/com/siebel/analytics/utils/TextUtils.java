/*
 * Stand-in for the host analytics server's class of this name, which no registry serves: HTML
 * escaping of text put into a page.
 */
package com.siebel.analytics.utils;

public class TextUtils {

    /**
     * Escapes &amp;, &lt;, &gt;, " and ' so that text can stand in an element or a quoted attribute.
     * Null gives null.
     */
    public static String htmlEncode(String text) {
        if (text == null) {
            return null;
        }
        StringBuffer html = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': html.append("&amp;"); break;
                case '<': html.append("&lt;"); break;
                case '>': html.append("&gt;"); break;
                case '"': html.append("&quot;"); break;
                case '\'': html.append("&#39;"); break;
                default: html.append(c);
            }
        }
        return html.toString();
    }
}
