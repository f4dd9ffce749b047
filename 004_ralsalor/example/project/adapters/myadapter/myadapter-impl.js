function getHello() {
	return { text : 'Hello' };
}
