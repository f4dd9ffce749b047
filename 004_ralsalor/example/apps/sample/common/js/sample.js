/* The sample's logic: shows the environment it was built for. */
var Sample = {
	start : function() {
		WL.Client.init({});
		var environment = WL.Client.getEnvironment();
		document.getElementById('environment').innerHTML = 'Built for ' + environment;
	}
};
