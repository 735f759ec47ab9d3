/*
 * A single shared engine turns a ClassMeta into a loaded class. With no methods it loads the named
 * class by Class.forName. Otherwise it generates source and returns a cached class compiled from
 * identical source. Failing that, it compiles the source in memory with the system Java compiler,
 * against the classpath taken from its own class loader, and loads the result through a new
 * DynamicClassLoader. Compile errors come back as a ClassInfo holding the diagnostics rather than
 * as an exception. The cache is a plain HashMap shared by every caller of getInstance.
 */
package com.dranenex.compiler;

import com.dranenex.myqdp.server.utils.StringUtils;
import com.dranenex.myqdp.server.utils.exception.CustomException;
import com.dranenex.myqdp.server.utils.file.FileUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.ToolProvider;

/**
 * Java动态编译器引擎
 */
public class DynamicEngine {

    /**
     * Created eagerly at class load, with this class's loader as the parent loader.
     */
    private static DynamicEngine ourInstance = new DynamicEngine();

    public static DynamicEngine getInstance() {
        return ourInstance;
    }

    /**
     * 编译后的class缓存
     */
    private Map<String,Class<?>> clazzMap = new HashMap<String,Class<?>>();
    /**
     * 是否使用相同代码的缓存，默认启动
     */
    private boolean useClassMapCache = true;

    /**
     * classpath路径
     */
    private String classpath;
    /**
     * 获取父类加载器，加载class使用
     */
    private ClassLoader parentClassLoader;

    /**
     * The loader and the classpath are captured once here; buildClassPath is not called again, so
     * the classpath given to javac never changes afterwards.
     */
    private DynamicEngine() {
        this.parentClassLoader = this.getClass().getClassLoader();
        this.buildClassPath();
    }

    /**
     * Joins every URL of the parent loader with the path separator, e.g. "/a.jar:/b/classes:",
     * leaving a trailing separator. A loader that is no URLClassLoader, as Java 9+'s application
     * loader, gives java.class.path instead. This is passed to javac so generated code can
     * reference application classes.
     */
    private void buildClassPath() {
        this.classpath = null;
        StringBuilder sb = new StringBuilder();
        if(this.parentClassLoader instanceof URLClassLoader){
            for (URL url : ((URLClassLoader) this.parentClassLoader).getURLs()) {
                sb.append(url.getFile()).append(File.pathSeparator);
            }
        }else{
            sb.append(System.getProperty("java.class.path")).append(File.pathSeparator);
        }
        this.classpath = sb.toString();
    }

    private String toolJar = "tools.jar";
    private Diagnostic diagnostic;
    /**
     * 递归填充可以用到的tools.jar包
     */
    private void getFiles(File rootFile,List<String> toolsJarList) {
        File[] files = rootFile.listFiles();
        //无法读取的目录跳过
        if(files==null){
            return;
        }
        for(File file:files){
            if(file.isDirectory()){
                getFiles(file,toolsJarList);
            }else{
                if(toolJar.equals(file.getName())){
                    System.out.println("下所有子目录"+file.getAbsolutePath());
                    toolsJarList.add(file.getAbsolutePath());
                    break;
                }
            }
        }
    }

    /**
     * 查找tools.jar包的位置
     */
    private String getToolsJar() throws CompilerException {
        //如果系统环境变量不存在就不要去寻找了，直接抛出异常
        String javaHome = System.getProperty("java.home");
        if(StringUtils.isNull(javaHome)){
            throw new CompilerException("", "没有配置JAVA_HOME变量");
        }
        //遍历寻找（因为tools.jar包的位置随着操作系统、jdk版本、安装位置的不同而不同，无法穷举）
        List<String> toolsJarList = new ArrayList<String>();
        // Searches the whole parent of java.home, e.g. java.home /opt/jdk/jre gives the root
        // /opt/jdk; the first match collected is returned.
        File root =new File(javaHome).getParentFile();
        //寻找文件
        getFiles(root,toolsJarList);

        if(toolsJarList.size()>0){
            return toolsJarList.get(0);
        }

        //解释：1、JAVA_HOME并不是当前项目的路径，而是jvm的安装路径；2、本项目握有JAVA_HOME才行。
        String toolsPath = System.getenv("JAVA_HOME")+File.separator+"lib"+File.separator+toolJar;
        File tools = new File(toolsPath);
        //存在直接返回
        if(tools.exists()){
            return toolsPath;
        }
        return "";
    }

    /**
     * Prints the Java home paths and the search result for manual checking; getToolsJar walks the
     * whole directory tree.
     */
    public static void main(String[] args) throws CustomException {
        System.err.println("1=="+System.getProperties());
        System.err.println("=="+System.getProperty("java.home"));
        File home = new File(System.getProperty("java.home"));
        System.err.println("a="+home.getParent());
        System.err.println("b="+home.getParentFile());
        System.err.println("c=="+home.getPath());
        System.err.println("找到吗："+DynamicEngine.getInstance().getToolsJar());
    }

    public ClassInfo compiler(ClassMeta<?> classMeta) throws CompilerException {
        long start = System.currentTimeMillis();
        ClassInfo classInfo = null;
        Class<?> clazz = null;
        //检测类名
        String clazzName = classMeta.getClassName();
        if(StringUtils.isNull(clazzName) ){
            throw new CompilerException("", "类名不能为空！");
        }
        //检测包名是否存在
        String packageStr = StringUtils.isNull(classMeta.getPackageStr())?"":classMeta.getPackageStr()+".";
        if(clazzName.indexOf(".") == -1){
            clazzName = packageStr+clazzName;
        }

        //如果没有方法，默认为仅仅反射获取类
        if(StringUtils.isNull(classMeta.getMethodMap())){
            Class cls = null;
            try {
                cls = Class.forName(clazzName);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                throw new CompilerException("","【"+clazzName+"】反射失败！");
            }
            classInfo = new ClassInfo(cls);
            System.err.println("反射获取【"+clazzName+"】时间：("+(System.currentTimeMillis()-start)+")");
            return classInfo;
        }

        //有方法，走动态编译获取class流程
        String classStr = classMeta.toJavaCode();
        // The cache key is the whole generated source. Any change to a method, an import or the
        // name means a new compile, while identical source reuses the loaded class.
        if(this.useClassMapCache){
            //从缓存中获取
            clazz = this.clazzMap.get(classStr);
            // A cache hit has no javaCode and isNew false, and skips compiling and loading
            // entirely.
            if(clazz!=null){
                classInfo = new ClassInfo(clazz);
                classInfo.setNew(false);
                System.err.println("从缓存中获取【"+clazzName+"】时间：("+(System.currentTimeMillis()-start)+")");
                return classInfo;
            }
        }
        //获取动态编译器
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        System.err.println("compiler==="+compiler);
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<JavaFileObject>();
        //每次用的时候再去检测文件
        if (ToolProvider.getSystemJavaCompiler() == null)
        {
            String oldPathFile = DynamicEngine.getInstance().getToolsJar();
            String newPathFile = System.getProperty("java.home")+File.separator+"lib"+File.separator+toolJar;
            try {
                FileUtils.copyFile(oldPathFile, newPathFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
            compiler = ToolProvider.getSystemJavaCompiler();
        }
        // The wrapping manager is what later hands back the compiled class object through
        // getJavaClassObject.
        ClassFileManager fileManager = new ClassFileManager(compiler.getStandardFileManager(diagnostics, null, null));
        List<JavaFileObject> jfiles = new ArrayList<JavaFileObject>();
        jfiles.add(new CharSequenceJavaFileObject(clazzName, classStr));
        List<String> options = new ArrayList<String>();
        options.add("-encoding");
        options.add("UTF-8");
        // The loader-derived classpath lets the generated source import application classes.
        options.add("-classpath");
        options.add(this.classpath);
        JavaCompiler.CompilationTask task = compiler.getTask(null, fileManager, diagnostics, options, null, jfiles);
        boolean success = task.call();

        // Every diagnostic is recorded, warnings and notes included, and the source is kept so the
        // ClassInfo's toString shows it numbered. The class stays null and nothing is cached.
        if(!success){
            //失败
            classInfo = new ClassInfo();
            classInfo.setJavaCode(classStr);
            for(Diagnostic<?> diagnostic : diagnostics.getDiagnostics()){
                setClassInfoError(diagnostic,classInfo);
            }
        }else{
            //成功
            JavaClassObject jco = fileManager.getJavaClassObject();
            // A new loader is made for each compilation, with parentClassLoader as its parent.
            DynamicClassLoader dynamicClassLoader = new DynamicClassLoader(parentClassLoader);
            clazz = dynamicClassLoader.loadClass(clazzName, jco);
            if(this.useClassMapCache){
                this.clazzMap.put(classStr,clazz);//添加到缓存中，下次就不走动态编译了
            }
            classInfo = new ClassInfo(clazz);
        }
        // Closed on both paths, after the compiled class object has been taken.
        try {
            fileManager.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        long end = System.currentTimeMillis();

        System.err.println("动态构建脚本并编译【"+clazzName+"】时间：("+(end-start)+")");
        return classInfo;
    }

    /**
     * Needs a public no-argument constructor and a public no-argument method. Every reflective
     * failure, including an exception thrown by the method itself, is printed and gives null, the
     * same result a void method gives.
     */
    public Object run(Class<?> clazz,String methodName) {
        try {
            Object object = clazz.newInstance();
            Method method = clazz.getMethod(methodName, null);
            return method.invoke(object, null);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Records rows unchanged, with an offset of 0.
     */
    private void setClassInfoError(Diagnostic diagnostic,ClassInfo classInfo){
        setClassInfoError(diagnostic,0,classInfo);
    }

    private void setClassInfoError(Diagnostic diagnostic,int importSize,ClassInfo classInfo){
        System.out.println("Code:"+diagnostic.getCode());
        System.out.println("Kind:"+diagnostic.getKind());
        System.out.println("Position:"+diagnostic.getPosition());
        System.out.println("Start Position:"+diagnostic.getStartPosition());
        System.out.println("End Position:"+diagnostic.getEndPosition());
        System.out.println("Source:"+diagnostic.getSource());
        System.out.println("Message:"+diagnostic.getMessage(null));
        System.out.println("LineNumber:"+diagnostic.getLineNumber());
        System.out.println("ColumnNumber:"+diagnostic.getColumnNumber());
        System.err.println("java源码："+classInfo.getJavaCode());

        //设置错误信息到classInfo对象中
        classInfo.setErrorType(diagnostic.getKind().toString());
        classInfo.setErrorInfo(diagnostic.getMessage(null));
        classInfo.setErrorRow(diagnostic.getLineNumber()-importSize);
        classInfo.setErrorCol(diagnostic.getColumnNumber());
    }

}
