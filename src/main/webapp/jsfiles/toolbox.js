// The Toolbox pages' script functions.

// Opens the URL in a new browser window.
function launchNew(url) {
	window.open(url, "_blank", "resizable=yes,scrollbars=yes,status=yes,menubar=yes,toolbar=yes,location=yes");
}

// Goes to the URL in this window.
function buttonLink(url) {
	window.location.href = url;
}

// Goes back to the previous page.
function goBack() {
	window.history.back();
}
