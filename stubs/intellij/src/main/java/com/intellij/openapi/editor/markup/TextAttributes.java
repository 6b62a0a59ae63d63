// Stand-in for the IntelliJ Platform: how a highlighter colors its text (the stand-in colors none).
package com.intellij.openapi.editor.markup;

public class TextAttributes {
}
