/*
 * Carries the outcome of turning a class description into a class: either the loaded class, or on
 * failure the generated source with one entry per compiler diagnostic. The four error lists are
 * kept in parallel by index. toString renders them as message lines followed by a numbered listing
 * of the source, and CompilerException uses that text as its message.
 */
package com.dranenex.compiler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ClassInfo {

    private Class<?> clazz;
    /**
     * DynamicEngine sets this to false when the class comes from its source cache rather than a
     * fresh compile.
     */
    private boolean isNew=true;
    /**
     * Index i in errorType, errorInfo, errorRow and errorCol describes one diagnostic; the loops
     * read all four up to errorInfo.size(), so a shorter list makes get(i) throw
     * IndexOutOfBoundsException.
     */
    private List<String> errorType = new ArrayList<String>();
    private List<String> errorInfo = new ArrayList<String>();
    private List<Long> errorRow = new ArrayList<Long>();
    private List<Long> errorCol = new ArrayList<Long>();

    private String javaCode = "";

    @Override
    public String toString(){
        StringBuffer buff = new StringBuffer();
        for(int i=0;i<errorInfo.size();i++){
            buff.append(errorType.get(i)+": 第 "
                    +errorRow.get(i)+" 行，第 "
                    +errorCol.get(i)+" 列，"
                    + "错误信息："+errorInfo.get(i)+"\n");
        }
        String[] split = javaCode.split("\n");
        int lineNo=1;
        DecimalFormat decimalFormat=new DecimalFormat("000");
        for(String line:split){
            buff.append(decimalFormat.format(lineNo++)+"  |  "+line);
            buff.append("\r\n");
        }
        return buff.toString();
    }

    public String getLocalInfo(){
        StringBuffer buff = new StringBuffer();
        for(int i=0;i<errorInfo.size();i++){
            buff.append(errorType.get(i)+": 第 "
                    +errorRow.get(i)+" 行，第 "
                    +errorCol.get(i)+" 列，"
                    + "错误信息："+errorInfo.get(i)+"\n");
        }
        return buff.toString();
    }

    public Class<?> getClazz() {
        return clazz;
    }

    public void setClazz(Class<?> clazz) {
        this.clazz = clazz;
    }

    /**
     * Each of these getters returns the list's text, e.g. "[ERROR]" for one entry or "[]" for
     * none.
     */
    public String getErrorType() {
        return errorType.toString();
    }

    /**
     * Appends one entry instead of replacing, as do the other error setters.
     */
    public void setErrorType(String errorType) {
        this.errorType.add(errorType);
    }

    public String getErrorInfo() {
        return errorInfo.toString();
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo.add(errorInfo);
    }

    public String getErrorRow() {
        return errorRow.toString();
    }

    public void setErrorRow(long errorRow) {
        this.errorRow.add(errorRow);
    }

    public String getErrorCol() {
        return errorCol.toString();
    }

    public void setErrorCol(long errorCol) {
        this.errorCol.add(errorCol);
    }

    public String getJavaCode() {
        return javaCode;
    }

    public void setJavaCode(String javaCode) {
        this.javaCode = javaCode;
    }

    public ClassInfo() {}
    public ClassInfo(Class<?> clazz) {
        this.clazz = clazz;
    }
    public ClassInfo(String javaCode) {
        this.javaCode = javaCode;
    }
    public ClassInfo(Class<?> clazz, String javaCode) {
        this.clazz = clazz;
        this.javaCode = javaCode;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }
}
