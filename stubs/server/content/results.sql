-- Seed of the content server's results store (highscores of quiz 1 and game 1), run once at start.
-- Same layout as the app's GameResult table. CompletedDate is UTC, relative to the server's start,
-- so the seeds stay inside the 365-day window the app asks for (Peter's is outside it on purpose).
CREATE TABLE GameResult (Id INTEGER PRIMARY KEY AUTOINCREMENT, Username TEXT, AmountOfCorrectAnswers INTEGER,
    AmountOfQuestions INTEGER, Duration INTEGER, CompletedDate TEXT, GameId INTEGER, QuizId INTEGER, UserKey TEXT);

INSERT INTO GameResult (Username, AmountOfCorrectAnswers, AmountOfQuestions, Duration, CompletedDate, GameId, QuizId,
    UserKey) VALUES
 ('Mette', 3, 3, 95000, datetime('now', '-3 days'), 0, 1, '5c1a6f0e-0001-4000-8000-000000000001'),
 ('Jonas', 3, 3, 120000, datetime('now', '-10 days'), 0, 1, '5c1a6f0e-0002-4000-8000-000000000002'),
 ('Sofie', 2, 3, 80000, datetime('now', '-20 days'), 0, 1, '5c1a6f0e-0003-4000-8000-000000000003'),
 ('Peter', 1, 3, 60000, datetime('now', '-400 days'), 0, 1, '5c1a6f0e-0004-4000-8000-000000000004'),
 ('Anna', 2, 2, 300000, datetime('now', '-2 days'), 1, 0, '5c1a6f0e-0005-4000-8000-000000000005'),
 ('Emma', 2, 2, 420000, datetime('now', '-30 days'), 1, 0, '5c1a6f0e-0006-4000-8000-000000000006'),
 ('Lars', 1, 2, 250000, datetime('now', '-5 days'), 1, 0, '5c1a6f0e-0007-4000-8000-000000000007');
