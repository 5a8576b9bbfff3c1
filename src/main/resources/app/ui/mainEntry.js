// Placeholder for the UI bundle, which is not part of these sources: the jwt profile serves
// the real mainEntry.js from classpath:/app/ui/ in its place.
