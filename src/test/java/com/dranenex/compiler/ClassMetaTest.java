/*
 * Pins down how ClassMeta renders source: package, imports, the class header with extends and
 * implements, then methods in the order given. It also covers how import strings are split and how
 * method entries are dropped or replaced.
 */
package com.dranenex.compiler;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class ClassMetaTest {

    @Test
    public void rendersPackageImportsHeaderAndMethodsInOrder() throws Exception {
        // The constructor's header and body become the first method, so b() renders before a(),
        // which is added later.
        ClassMeta<Object> meta = new ClassMeta<Object>("Demo", "public int b()", "return 2;", "java.util.List");
        meta.setPackageStr("demo.pkg");
        meta.setExtClass("Base");
        meta.setInterface("Runnable");
        meta.setInterface("Cloneable");
        // The surrounding blanks of " return 1; " do not appear in the rendered body.
        meta.addMethod("public int a()", " return 1; ");
        assertEquals("package demo.pkg;\n"
                + "import java.util.List;\n"
                + "public class Demo extends Base implements  Runnable, Cloneable  {\n"
                + "public int b(){\nreturn 2;}\n"
                + "public int a(){\nreturn 1;}\n"
                + "}", meta.toJavaCode());
    }

    @Test
    public void importsSplitOnBothSemicolonsOnlyInTheStringForm() throws Exception {
        ClassMeta<Object> meta = new ClassMeta<Object>("Demo");
        // The ASCII ";" and the full-width "；" both separate entries here, an "import " prefix is
        // stripped, and the blank entry between "; ;" disappears.
        meta.addImports("import a.B；java.util.List; ;import c.D");
        // List entries are not split: "g.H;i.J" only loses its semicolons, giving "g.Hi.J".
        meta.addImports(Arrays.asList("import e.F;", " ", "g.H;i.J"));
        assertEquals(Arrays.asList("a.B", "java.util.List", "c.D", "e.F", "g.Hi.J"), meta.getImportList());
    }

    @Test
    public void blankHeaderAndNullBodyAreDroppedAndRepeatedHeaderReplaces() throws Exception {
        ClassMeta<Object> meta = new ClassMeta<Object>("Demo");
        // A blank header drops the method, and a null body drops the next one.
        meta.addMethod(" ", "return 1;");
        meta.addMethod("public int a()", null);
        // A header equal to an earlier one replaces that method's body in place, so only "return
        // 2;" renders, once.
        meta.addMethod("public int a()", "return 1;");
        meta.addMethod("public int a()", "return 2;");
        assertEquals("public class Demo {\npublic int a(){\nreturn 2;}\n}", meta.toJavaCode());
    }
}
