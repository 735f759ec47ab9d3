/*
 * Checks the object cache in ScriptObjectFactory. Objects are kept in objectMap under a caller's
 * id, or under the generated source when no id is given. Compile errors surface as a
 * CompilerException carrying the full report.
 */
package com.dranenex.compiler.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.dranenex.compiler.ClassMeta;
import com.dranenex.compiler.CompilerException;

public class ScriptObjectFactoryTest {

    @Test
    public void cachesObjectPerIdUnlessCheckIsSet() throws Exception {
        ClassMeta<Object> meta = new ClassMeta<Object>("Scripted", "public int run()", "return 1;");
        Object first = ScriptObjectFactory.getObject(meta, "scripted");
        // A second request with the same id returns the cached object rather than building
        // another.
        assertSame(first, ScriptObjectFactory.getObject(meta, "scripted"));
        // With check set, a cached id still gets a freshly built object, which replaces the old
        // entry.
        meta.setCheck(true);
        Object checked = ScriptObjectFactory.getObject(meta, "scripted");
        assertNotSame(first, checked);
        assertSame(checked, ScriptObjectFactory.objectMap.get("scripted"));
        meta.setCheck(false);
        // Without an id, the key is the full source from toJavaCode, so identical scripts share
        // one object.
        Object bySource = ScriptObjectFactory.getObject(meta);
        assertSame(bySource, ScriptObjectFactory.objectMap.get(meta.toJavaCode()));
    }

    @Test
    public void compileFailureThrowsWithKindsAndReport() throws Exception {
        try {
            ScriptObjectFactory.getObject(new ClassMeta<Object>("Bad", "public int run()", "return y;"));
            fail("no CompilerException");
        } catch (CompilerException e) {
            // The key holds the diagnostic kinds in brackets, here only ERROR. The message equals
            // the numbered report from ClassInfo.toString.
            assertEquals("[ERROR]", e.getKey());
            assertEquals(e.getClassInfo().toString(), e.getMessage());
        }
    }
}
