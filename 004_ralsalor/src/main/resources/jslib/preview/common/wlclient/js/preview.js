/* Ralsalor preview runtime: marks the page as the preview of its environment. */
WL.Preview = {
	environment : WL.StaticAppProps.PREVIEW_ENVIRONMENT,

	isPreview : function() {
		return WL.StaticAppProps.ENVIRONMENT === 'preview';
	}
};
