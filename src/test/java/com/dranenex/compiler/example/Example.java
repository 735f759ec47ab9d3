/*
 * Command-line demo that takes a method body as its first argument and builds it into
 * ExampleScript's public Object run(). It obtains an instance through ScriptObjectFactory and
 * prints what run returns. A compile failure prints the exception message, which holds the error
 * report, instead of a stack trace.
 */
package com.dranenex.compiler.example;

import com.dranenex.compiler.ClassMeta;
import com.dranenex.compiler.CompilerException;
import com.dranenex.compiler.DynamicEngine;
import com.dranenex.compiler.factory.ScriptObjectFactory;

/**
 * 示例：把第一个参数作为 public Object run() 的方法体，编译、实例化、调用并打印结果
 */
public class Example {

    public static void main(String[] args) {
        // Without an argument, args[0] throws ArrayIndexOutOfBoundsException before anything is
        // compiled.
        ClassMeta<Object> classMeta = new ClassMeta<Object>("ExampleScript", "public Object run()", args[0]);
        try {
            Object object = ScriptObjectFactory.getObject(classMeta);
            System.out.println(DynamicEngine.getInstance().run(object.getClass(), "run"));
        } catch (CompilerException e) {
            System.out.println(e.getMessage());
        }
    }
}
