// Saved state of the story, told by the app when the user saves or removes it.
function storySaveState(saved) {
    document.documentElement.setAttribute('data-saved', saved ? 'true' : 'false');
}
