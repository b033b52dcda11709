package app.function;

import base.FunctionBase;

/**
 * 三参数函数式接口
 */
public interface TriFunction extends FunctionBase {

    /**
     * 调用方法
     *
     * @param one   参数1
     * @param two   参数2
     * @param three 参数3
     */
    Object apply(Object one, Object two, Object three);
}
