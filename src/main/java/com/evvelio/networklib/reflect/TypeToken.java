/*
 * Captures the type argument given by a subclass, so a full generic type such as List<String> can
 * be read at run time through getType.
 */
package com.evvelio.networklib.reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

//定义成abstract，只能让别人取继承，而不能去使用
public abstract class TypeToken<T> {
    public final Type type;

    public TypeToken() {
        //取子类的泛型父类，其第一个类型参数即为T
        Type genericSuperclass = getClass().getGenericSuperclass();
        // A raw subclass has a plain Class superclass with no type arguments, so construction
        // fails with TypeException.
        if (genericSuperclass instanceof Class) {
            throw new TypeException("No generics found!");
        }
        type = ((ParameterizedType) genericSuperclass).getActualTypeArguments()[0];
    }

    public Type getType() {
        return type;
    }
}
