package ru.syneren.analytics

/** The category of the viewer's events (InteractiveAnalyticsSender). */
const val interactiveCategory = "interactive"

/** The category of the newsstand's events: issues downloaded and removed, purchases. */
const val newsstandCategory = "newsstand"
