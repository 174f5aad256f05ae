package net.obrirel.livecomix

/**
 * State kept at file level, shared across the whole app.
 */
var settings = PermanentSettings()
var statusMessage = ""
