/*
 * Turns bytecode captured in memory into a class of this loader, and leaves every other lookup to
 * the parent given at construction.
 */
package com.dranenex.compiler;

/**
 * 从内存中的字节码定义类，其余的类交给父类加载器
 */
public class DynamicClassLoader extends ClassLoader {

    public DynamicClassLoader(ClassLoader parent) {
        super(parent);
    }

    public Class<?> loadClass(String fullName, JavaClassObject jco) {
        byte[] classData = jco.getBytes();
        // Defining a name this loader has already defined throws LinkageError, so each newly
        // compiled class needs its own loader.
        return this.defineClass(fullName, classData, 0, classData.length);
    }
}
