package com.dranenex.compiler.factory;

import com.dranenex.compiler.ClassInfo;
import com.dranenex.compiler.ClassMeta;
import com.dranenex.compiler.CompilerException;
import com.dranenex.compiler.DynamicEngine;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 
  * @ClassName: ScriptObjectFactory
  * @Description: 动态对象加载工厂类
  *
 */
public class ScriptObjectFactory {
    //创建动态类对象的缓存池
    public static ConcurrentHashMap<String, Object> objectMap = new ConcurrentHashMap<String, Object>();

    /**
     * 获取动态生成类的对象
     * @param <T> 类型
     * @param classMeta 类元数据
     * @param objectId  缓存对象的唯一标示
     * @return 返回目标类的对象
     * @throws CompilerException 自定义异常
     */
    public static <T> T getObject(ClassMeta<T> classMeta, String objectId) throws CompilerException {
        try {
            Object object = objectMap.get(objectId);
            //当缓存池中已有此对象实例，并(细化)没有修改此对象的内容时直接返回
            if (null != object && !classMeta.isCheck())
                return (T)object;

            // A cached object is reused unless isCheck() is true, which recompiles and replaces
            // it.
            ClassInfo classInfo = DynamicEngine.getInstance().compiler(classMeta);
            if (null == classInfo || null == classInfo.getClazz())
                throw new CompilerException(classInfo);

            // newInstance needs an accessible no-argument constructor, or it throws.
            object = classInfo.getClazz().newInstance();
            objectMap.put(objectId, object);
            return (T)object;
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // An instantiation failure, like a compile failure, throws CompilerException.
        throw new CompilerException("", "【"+classMeta.getClassName()+"】实例化失败！");
    }

    /**
     * 获取动态生成类的对象
     * @param <T> 类型
     * @param classMeta 类元数据
     * @return 返回目标类的对象
     * @throws CompilerException 自定义异常
     */
    public static <T> T getObject(ClassMeta<T> classMeta) throws CompilerException {
        // The cache key is the generated source itself.
        return ScriptObjectFactory.getObject(classMeta, classMeta.toJavaCode());
    }
}
