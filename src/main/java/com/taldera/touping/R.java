package com.taldera.touping;

/*
 * Android代码中想要使用的各种资源(drawable/layout/string/style/color/xml)
 * 都需要事先在这里定义ID,系统会根据所定义的类型为他们分配一个资源的id,
 * 使用者可以通过这个id来进行资源的读写操作

 * 不需要直接修改此文件
 */
public final class R{
    public static final class string{
        public static final int app_name = 0x7f060001;
   }
}
