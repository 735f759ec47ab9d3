/*
 * Collects the bytecode the compiler writes into an in-memory buffer and hands it back as a byte
 * array.
 */
package com.dranenex.compiler;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.URI;

import javax.tools.SimpleJavaFileObject;

/**
 * 保存编译器写出的class字节码
 */
public class JavaClassObject extends SimpleJavaFileObject {

    /**
     * The compiler writes into this buffer through openOutputStream. Closing a
     * ByteArrayOutputStream has no effect, so the bytes stay readable afterwards.
     */
    private ByteArrayOutputStream bos = new ByteArrayOutputStream();

    public JavaClassObject(String className, Kind kind) {
        super(URI.create("string:///" + className.replace('.', '/') + kind.extension), kind);
    }

    public byte[] getBytes() {
        // Returns a copy, so calling it mid-compilation gives only what was written so far.
        return bos.toByteArray();
    }

    @Override
    public OutputStream openOutputStream() {
        return bos;
    }
}
