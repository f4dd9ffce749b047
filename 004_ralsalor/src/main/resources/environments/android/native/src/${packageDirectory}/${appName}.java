package ${packageName};

import android.os.Bundle;

import com.ralsalor.androidgap.WLDroidGap;

public class ${appName} extends WLDroidGap {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.loadUrl(getWebMainFilePath());
	}
}
