/*
 * Describes a class to generate: its package, imports, name, superclass, interfaces and an ordered
 * map from full method header to method body. toJavaCode assembles these into source text.
 * DynamicEngine.compiler combines the name with the package to get the class name to load, and
 * uses that text as its cache key. Constructors that take a list or map keep that object itself,
 * so later addImports or addMethod calls write into the caller's collection.
 */
package com.dranenex.compiler;

import com.dranenex.myqdp.server.utils.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 一个类的元数据，可用来动态的构建一个类，然后通过类生成器动态编译类并返回
 */
public class ClassMeta<T>  {
    /**
     * 包名
     */
    private String packageStr;
    /**
     * 导入的包
     */
    private List<String> importList = new ArrayList<String>();
    /**
     * 类名
     */
    private String className;
    /**
     * 接口列表
     */
    private List<String> interfaceList;
    /**
     * 继承的类(extend)
     */
    private String extClass;
    /**
     * 缓存是否要校验语法
     */
    private boolean isCheck= false;

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    /**
     * 方法的名称和方法的内部代码
     * (key同时包含了方法的返回值，名称，参数等等)
     */
    private Map<String,String> methodMap = new LinkedHashMap<String, String>();

    public ClassMeta(String className) {
        this.className = className;
    }

    /**
     * The method is registered before the imports; a blank header or null body is skipped
     * silently, and each import string is split as in addImports(String).
     */
    public ClassMeta(String className, String methodHeader, String methodBody, String... imports) {
        this.className = className;
        this.addMethod(methodHeader,methodBody);
        if(!StringUtils.isNull(imports)){
            for(String imp:imports){
                this.addImports(imp);
            }
        }
    }

    /**
     * The header is the whole signature, e.g. "public String run()", and is printed directly
     * before "{". A repeated header replaces the earlier body, and the LinkedHashMap keeps
     * insertion order, which becomes the order of methods in the source.
     */
    public void addMethod(String methodHeader,String methodBody){
        if(StringUtils.isNull(methodHeader) || methodBody==null){
            return;
        }
        this.methodMap.put(methodHeader,methodBody);
    }

    /**
     * importList must not be null if addImports is called later, since both overloads add to it
     * directly.
     */
    public ClassMeta(String className, List<String> importList) {
        this.className = className;
        this.importList = importList;
    }

    public ClassMeta(String className, Map<String, String> methodMap,String... imports) {
        this.className = className;
        this.methodMap = methodMap;
        if(!StringUtils.isNull(imports)){
            for(String imp:imports){
                this.addImports(imp);
            }
        }
    }

    public ClassMeta(String className, Map<String, String> methodMap, List<String> importList){
        this.className = className;
        this.methodMap = methodMap;
        this.importList = importList;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * Creates the list on first use and ignores blank names; toJavaCode joins the names in
     * insertion order.
     */
    public void setInterface(String Interface){
        if(!StringUtils.isNull(Interface)){
            if(interfaceList==null){
                interfaceList=new ArrayList<String>();
            }
            interfaceList.add(Interface);
        }
    }

    public List<String> getInterfaceList() {
        return interfaceList;
    }

    public void setInterfaceList(List<String> interfaceList) {
        this.interfaceList = interfaceList;
    }

    public String getExtClass() {
        return extClass;
    }

    public void setExtClass(String extClass) {
        this.extClass = extClass;
    }

    public Map<String, String> getMethodMap() {
        return methodMap;
    }

    public void setMethodMap(Map<String, String> methodMap) {
        this.methodMap = methodMap;
    }

    public List<String> getImportList() {
        return importList;
    }

    public void setImportList(List<String> importList) {
        this.importList = importList;
    }

    /**
     * Example: "import java.util.List；java.util.Map;" has its full-width semicolon turned into ";"
     * and splits into "import java.util.List" and "java.util.Map". It stores "java.util.List" and
     * "java.util.Map", and toJavaCode adds "import " and ";" back.
     */
    public void addImports(String imports){
        if(StringUtils.isNull(imports)){
            return;
        }
        //处理中文分号
        String[] importParts = imports.replaceAll("；", ";").split(";");
        for(String impor:importParts){
            //排除空的
            if(StringUtils.isNull(impor)){
                continue;
            }
            importList.add(impor.replaceFirst("import ",""));
        }
    }

    public void addImports(List<String> imports){
        if(StringUtils.isNull(imports)){
            return;
        }
        for(String impor:imports){
            //排除空的
            if(StringUtils.isNull(impor)){
                continue;
            }
            // Each entry is a single import; only the first "import " and the first ";" are
            // removed, and full-width semicolons are not handled here.
            importList.add(impor.replaceFirst("import ","").replaceFirst(";",""));
        }
    }

    public String getPackageStr() {
        return packageStr;
    }

    /**
     * 设置包名
     */
    public void setPackageStr(String packageStr) {
        this.packageStr = packageStr;
    }



    /**
     * Example: name Foo, no package or imports, and one method "public int f()" with body " return
     * 1; " give "public class Foo {\npublic int f(){\nreturn 1;}\n}".
     */
    public String toJavaCode() throws CompilerException {
        StringBuilder src = new StringBuilder();
        // 添加包package
        List<String> imports =  this.getImportList();
        if(!StringUtils.isNull(this.getPackageStr())){
            src.append("package " + this.getPackageStr() + ";\n");
        }
        // 添加依赖包import
        if (imports != null) {
            for (int i = 0; i < imports.size(); i++) {
                src.append("import " + imports.get(i)+ ";\n");
            }
        }
        String extClass = this.getExtClass();
        extClass = StringUtils.isNull(extClass)?"":" extends "+extClass;
        // Interfaces ["A", "B"] become " implements  A, B " because the brackets in the list's
        // text are turned into spaces.
        String impInterface =StringUtils.isNull(this.getInterfaceList())?"":" implements "+this.getInterfaceList().toString().replace("[", " ").replace("]", " ");
        // 添加类信息
        src.append("public class " + this.getClassName() + extClass+impInterface+" {\n");
        Map<String,String> methodMap = this.getMethodMap();
        Set<String> keySet = methodMap.keySet();
        for(String key:keySet){
            src.append(key);
            src.append("{\n");
            // addMethod refuses null bodies, but a map passed to a constructor or to setMethodMap
            // is not checked, so a null value there throws NullPointerException here.
            src.append(methodMap.get(key).trim());
            src.append("}\n");
        }
        src.append("}\n");
        // The exact text returned here is the cache key of DynamicEngine and ScriptObjectFactory.
        return src.toString().trim();
    }


}
