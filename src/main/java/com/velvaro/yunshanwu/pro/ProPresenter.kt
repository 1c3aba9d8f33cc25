/*
 * Abstract presenter base that adds nothing to BasePresenter.
 */
package com.velvaro.yunshanwu.pro

import com.valtavia.library.base.BasePresenter

abstract class ProPresenter : BasePresenter() {

}
