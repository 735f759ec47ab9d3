/*
 * Exercises DynamicEngine end to end. The tests cover compiling ClassMeta source that uses
 * application classes, reusing classes for identical source, error reports with a numbered
 * listing, plain class lookup when no methods are given, reflective calls and the diagnostic main.
 * One test launches a child JVM so compilation is also checked under the plain application class
 * loader. The engine comes from getInstance and is shared by all tests here.
 */
package com.dranenex.compiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.Test;

import com.dranenex.compiler.example.Example;

public class DynamicEngineTest {

    private final DynamicEngine engine = DynamicEngine.getInstance();

    @Test
    public void compilesClassThatUsesApplicationClassesAndRunsIt() throws Exception {
        ClassMeta<Object> meta = new ClassMeta<Object>("UsesClassInfo", "public Object run()",
                "return new ClassInfo(\"made\").getJavaCode();", "com.dranenex.compiler.ClassInfo");
        meta.setPackageStr("gen");
        ClassInfo info = engine.compiler(meta);
        assertTrue(info.isNew());
        assertEquals("gen.UsesClassInfo", info.getClazz().getName());
        // The assertion expects run to call run() on the compiled class and return its value, here
        // the text given to ClassInfo.
        assertEquals("made", engine.run(info.getClazz(), "run"));
    }

    @Test
    public void compilesUnderThePlainJavaApplicationClassLoader() throws Exception {
        // java -cp, whose loader on Java 9+ is no URLClassLoader, running the README example
        String cp = new File(DynamicEngine.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                + File.pathSeparator + new File(Example.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        // The child gets its classpath only through -cp: the main and test output locations. The
        // script concatenates "ma" + "de", so "made" appears only if the body was compiled and run
        // rather than echoed.
        Process process = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", cp, Example.class.getName(), "return new com.dranenex.compiler.ClassInfo(\"ma\" + \"de\").getJavaCode();")
                .redirectErrorStream(true).start();
        // Output is drained before waitFor so a full pipe cannot stall the child. Error output is
        // merged in so failures show in the assertion messages.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = process.getInputStream();
        for (int b = in.read(); b != -1; b = in.read()) {
            out.write(b);
        }
        assertEquals(out.toString(), 0, process.waitFor());
        assertTrue(out.toString(), out.toString().contains("made"));
    }

    @Test
    public void identicalSourceReusesTheClassAndChangedSourceCompilesAgain() throws Exception {
        // Equal source returns the earlier class with isNew false. Changing only the return value
        // compiles a new, distinct class under the same name.
        ClassInfo first = engine.compiler(new ClassMeta<Object>("Cached", "public int run()", "return 1;"));
        ClassInfo again = engine.compiler(new ClassMeta<Object>("Cached", "public int run()", "return 1;"));
        ClassInfo changed = engine.compiler(new ClassMeta<Object>("Cached", "public int run()", "return 2;"));
        assertFalse(again.isNew());
        assertSame(first.getClazz(), again.getClazz());
        assertTrue(changed.isNew());
        assertNotSame(first.getClazz(), changed.getClazz());
    }

    @Test
    public void reportsErrorsWithRowsOfTheWholeSource() throws Exception {
        // Rows count the generated package and import lines, so "return x;" is row 5 and the
        // unknown x sits at column 8: "return" takes columns 1 to 6 and the space column 7.
        ClassMeta<Object> meta = new ClassMeta<Object>("Broken", "public Object run()", "return x;", "java.util.List");
        meta.setPackageStr("gen");
        ClassInfo info = engine.compiler(meta);
        assertNull(info.getClazz());
        String local = info.getLocalInfo();
        assertTrue(local, local.startsWith("ERROR: 第 5 行，第 8 列，错误信息："));
        // toString is the local error text followed by every source line, numbered with three
        // digits and ended by CRLF.
        assertEquals(local + "001  |  package gen;\r\n002  |  import java.util.List;\r\n"
                + "003  |  public class Broken {\r\n004  |  public Object run(){\r\n"
                + "005  |  return x;}\r\n006  |  }\r\n", info.toString());
    }

    @Test
    public void classMetaWithoutMethodsLooksUpTheClass() throws Exception {
        // With no methods, the engine returns the existing class named by package and name instead
        // of compiling.
        ClassMeta<Object> meta = new ClassMeta<Object>("ClassInfo");
        meta.setPackageStr("com.dranenex.compiler");
        assertSame(ClassInfo.class, engine.compiler(meta).getClazz());
        // An unknown class name and a blank name each give a CompilerException with its own
        // message.
        assertCompilerException(new ClassMeta<Object>("gen.Missing"), "【gen.Missing】反射失败！");
        assertCompilerException(new ClassMeta<Object>(" "), "类名不能为空！");
    }

    private void assertCompilerException(ClassMeta<Object> meta, String message) {
        try {
            engine.compiler(meta);
            fail("no CompilerException");
        } catch (CompilerException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void runGivesNullForMissingMethod() throws Exception {
        ClassInfo info = engine.compiler(new ClassMeta<Object>("Runner", "public int run()", "return 3;"));
        // An absent method name gives null rather than an exception.
        assertNull(engine.run(info.getClazz(), "absent"));
    }

    @Test
    public void mainPrintsJavaHomeAndToolsJarLine() throws Exception {
        // System.err is swapped for a UTF-8 buffer and restored in finally, so later tests print
        // normally.
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true, "UTF-8"));
        try {
            DynamicEngine.main(new String[0]);
        } finally {
            System.setErr(err);
        }
        String printed = out.toString("UTF-8");
        // main is expected to print java.home after "==", and a line containing "找到吗：".
        assertTrue(printed, printed.contains("==" + System.getProperty("java.home") + "\n"));
        assertTrue(printed, printed.contains("找到吗："));
    }
}
