/*
 * Callback pair that VaeDynaBean.accept calls before and after walking a bean's nested values.
 */
package com.ralnoro.bicommon.update.impl;

public interface IVaeDynaBeanVisitor {
	public void visitDynaBeanEnter(VaeDynaBean dynaBean);
	public void visitDynaBeanLeave(VaeDynaBean dynaBean);
}
