// A UI asset of the tests, cached for a year.
