/*
 * Subclasses the JPush JCommonService with an empty body, so every behaviour comes from the base
 * class.
 */
package com.velvaro.yunshanwu.push;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
}
