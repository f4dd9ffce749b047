/* Ralsalor client runtime: the application's connection to the Ralsalor server. */
WL.Client = (function() {
	var initOptions = {};

	function getAppProperty(name) {
		return WL.StaticAppProps[name];
	}

	return {
		init : function(options) {
			initOptions = options || {};
			if (typeof initOptions.onSuccess === 'function') {
				initOptions.onSuccess();
			}
		},

		getAppProperty : getAppProperty,

		getEnvironment : function() {
			return getAppProperty('ENVIRONMENT');
		},

		/* Calls an adapter procedure on the server; options: onSuccess(response), onFailure(response). */
		invokeProcedure : function(invocationData, options) {
			options = options || {};
			var request = new XMLHttpRequest();
			request.open('POST', getAppProperty('RALSALOR_ROOT_URL') + 'query', true);
			request.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');
			request.onreadystatechange = function() {
				if (request.readyState === 4) {
					var response = { status : request.status, responseText : request.responseText };
					var callback = request.status === 200 ? options.onSuccess : options.onFailure;
					if (typeof callback === 'function') {
						callback(response);
					}
				}
			};
			request.send(WL.Utils.toQueryString({
				adapter : invocationData.adapter,
				procedure : invocationData.procedure,
				parameters : JSON.stringify(invocationData.parameters || [])
			}));
		}
	};
})();
