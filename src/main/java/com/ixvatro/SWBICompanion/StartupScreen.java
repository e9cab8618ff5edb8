/*
 * Registers SWBIAppConfig as the companion config, then sets SWBIActivity as this startup screen's
 * main class.
 */
package com.ixvatro.SWBICompanion;

import com.ixvatro.MdvCompanion.CompanionAppConfig;

public class StartupScreen extends com.ixvatro.template.StartupScreen {
	public StartupScreen()
	{
		CompanionAppConfig.init(new SWBIAppConfig());
		setMainClass(SWBIActivity.class);
	}
}
