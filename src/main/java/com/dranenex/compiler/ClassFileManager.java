/*
 * Forwards every file request to the standard file manager except output files. Output files are
 * created as in-memory JavaClassObjects, and the newest one is kept so the caller can fetch its
 * bytecode after compiling.
 */
package com.dranenex.compiler;

import javax.tools.FileObject;
import javax.tools.ForwardingJavaFileManager;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;

/**
 * 把编译输出的class写到内存里，其余交给标准文件管理器
 */
public class ClassFileManager extends ForwardingJavaFileManager<StandardJavaFileManager> {

    private JavaClassObject javaClassObject;

    public ClassFileManager(StandardJavaFileManager standardManager) {
        super(standardManager);
    }

    public JavaClassObject getJavaClassObject() {
        return javaClassObject;
    }

    @Override
    public JavaFileObject getJavaFileForOutput(Location location, String className, JavaFileObject.Kind kind, FileObject sibling) {
        // Each call replaces the field. When one compilation writes several classes, for example
        // nested ones, only the last written stays reachable through the getter.
        javaClassObject = new JavaClassObject(className, kind);
        return javaClassObject;
    }
}
