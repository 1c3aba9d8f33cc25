/*
 * Declares a view contract that inherits IBaseView and adds no members of its own.
 */
package com.velvaro.yunshanwu.pro

import com.valtavia.library.base.IBaseView

interface IProView : IBaseView {}
