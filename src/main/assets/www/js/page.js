// What the pages share: v(id) is an input's value, show(text) adds a line to <ul id="values">,
// and each name=value pair of the page's query is shown there as the page opens.
function v(id) { return document.getElementById(id).value; }
function show(text) {
	var li = document.createElement('li');
	li.textContent = text;
	document.getElementById('values').appendChild(li);
}
var pairs = location.search.substring(1).split('&');
for (var i = 0; i < pairs.length; i++) {
	if (pairs[i]) show(decodeURIComponent(pairs[i]));
}
// The pages with cordova.js: an ActivityPlugin action.
function exec(action, args) {
	cordova.exec(null, null, 'ActivityPlugin', action, args);
}
