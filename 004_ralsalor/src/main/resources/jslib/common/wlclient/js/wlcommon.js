/* Ralsalor client runtime: the WL namespace and its utilities. */
var WL = WL ? WL : {};
WL.StaticAppProps = WL.StaticAppProps || {};

WL.Utils = {
	/* Returns the URL-encoded query string of the object's members. */
	toQueryString : function(params) {
		var parts = [];
		for (var key in params) {
			if (params.hasOwnProperty(key)) {
				parts.push(encodeURIComponent(key) + '=' + encodeURIComponent(params[key]));
			}
		}
		return parts.join('&');
	}
};
