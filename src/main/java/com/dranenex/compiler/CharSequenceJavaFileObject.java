/*
 * Wraps Java source held in memory so the compiler can read it as a source file, with a URI built
 * from the dotted class name.
 */
package com.dranenex.compiler;

import java.net.URI;

import javax.tools.SimpleJavaFileObject;

/**
 * 内存中的java源码，交给编译器读取
 */
public class CharSequenceJavaFileObject extends SimpleJavaFileObject {

    private CharSequence content;

    public CharSequenceJavaFileObject(String className, CharSequence content) {
        super(URI.create("string:///" + className.replace('.', '/') + Kind.SOURCE.extension), Kind.SOURCE);
        this.content = content;
    }

    @Override
    public CharSequence getCharContent(boolean ignoreEncodingErrors) {
        // The encoding flag is ignored because the content is already characters.
        return content;
    }
}
