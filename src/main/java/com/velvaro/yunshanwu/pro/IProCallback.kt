/*
 * Empty marker interface that IRequestCallback extends, so callbacks share one base type.
 */
package com.velvaro.yunshanwu.pro

interface IProCallback
