/*
 * Signals failures of the compiler engine. The ClassInfo constructors use the list text of
 * diagnostic kinds, e.g. "[ERROR]", as the key and the full report of errors plus numbered source
 * as the message, and keep the ClassInfo for callers.
 */
package com.dranenex.compiler;

import com.dranenex.myqdp.server.utils.exception.CustomException;

public class CompilerException extends CustomException {

    private ClassInfo classInfo;

    public CompilerException(String key, String message) {
        super(key, message);
    }

    public CompilerException(CustomException e, ClassInfo classInfo) {
        super(classInfo.getErrorType(),classInfo.toString());
        this.classInfo = classInfo;
    }

    public CompilerException(ClassInfo classInfo) {
        super(classInfo.getErrorType(),classInfo.toString());
        this.classInfo = classInfo;
    }

    public ClassInfo getClassInfo() {
        return classInfo;
    }

    public void setClassInfo(ClassInfo classInfo) {
        this.classInfo = classInfo;
    }
}
