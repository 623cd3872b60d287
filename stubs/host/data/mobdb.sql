-- Data of the stand-in backend: the menu database the app downloads.
-- ${base} is replaced with the stand-in's address (http://127.0.0.1:PORT) when it is built.
-- The first MSMENU row is the first page the app opens.

CREATE TABLE MSMENU (
    menuID TEXT PRIMARY KEY,
    menuName TEXT,
    menuIcon TEXT,
    indexURL TEXT,
    menuURL TEXT,
    calendarURL TEXT,
    menuType TEXT,
    menuVersion TEXT,
    signInURL TEXT,
    signOutURL TEXT
);

INSERT INTO MSMENU VALUES ('1', 'HOME', 'home.png', '${base}/page/home', '${base}/page/home', '', 'GUEST', '1.0', '', '');
INSERT INTO MSMENU VALUES ('2', 'NEWS', 'news.png', '${base}/page/news', '${base}/page/news', '', 'GUEST', '1.0', '', '');
INSERT INTO MSMENU VALUES ('3', 'EVENTS', 'events.png', '${base}/page/events', '${base}/page/events', '', 'GUEST', '1.0', '', '');
INSERT INTO MSMENU VALUES ('4', 'SCHEDULE', 'schedule.png', '${base}/page/schedule', '${base}/page/schedule', '${base}/calendar/class-schedule', 'SIGNIN', '1.0', '${base}/signin/schedule', '${base}/signout/schedule');
INSERT INTO MSMENU VALUES ('5', 'EXAMS', 'exams.png', '${base}/page/exams', '${base}/page/exams', '${base}/calendar/exam-schedule', 'SIGNIN', '1.0', '${base}/signin/exams', '${base}/signout/exams');
INSERT INTO MSMENU VALUES ('6', 'ATTENDANCE', 'attendance.png', '${base}/page/attendance', '${base}/page/attendance', '', 'SIGNIN', '1.0', '${base}/signin/attendance', '${base}/signout/attendance');
INSERT INTO MSMENU VALUES ('7', 'BINUSIAN LOG IN', 'login.png', '', '', '', 'LOGIN', '1.0', '', '');
INSERT INTO MSMENU VALUES ('8', 'NOTIFICATION', 'notification.png', '', '', '', 'NATIVE', '1.0', '', '');
INSERT INTO MSMENU VALUES ('9', 'LOGOUT', 'logout.png', '', '', '', 'NATIVE', '1.0', '', '');

CREATE TABLE MSFEATURE (
    featureId TEXT PRIMARY KEY,
    menuID TEXT,
    featureName TEXT,
    featureIcon TEXT,
    featureVersion TEXT,
    auditedTime TEXT,
    calendarURL TEXT
);

INSERT INTO MSFEATURE VALUES ('10', '1', 'Announcements', 'home.png', '1.0', '2024-01-08 08:00:00', '');
INSERT INTO MSFEATURE VALUES ('11', '2', 'Campus News', 'news.png', '1.0', '2024-01-08 08:00:00', '');
INSERT INTO MSFEATURE VALUES ('40', '4', 'Class Schedule', 'schedule.png', '1.0', '2024-01-08 08:00:00', '${base}/calendar/class-schedule');
INSERT INTO MSFEATURE VALUES ('50', '5', 'Exam Schedule', 'exams.png', '1.0', '2024-01-08 08:00:00', '${base}/calendar/exam-schedule');
INSERT INTO MSFEATURE VALUES ('60', '6', 'Attendance', 'attendance.png', '1.0', '2024-01-08 08:00:00', '');

CREATE TABLE MSMENUREQUIREMENTS (
    requirementID TEXT PRIMARY KEY,
    menuID TEXT,
    requirement TEXT
);

INSERT INTO MSMENUREQUIREMENTS VALUES ('1', '6', 'NFC');

CREATE TABLE MSBLOCKEDADS (
    adsId TEXT PRIMARY KEY,
    keyword TEXT,
    auditedTime TEXT
);

INSERT INTO MSBLOCKEDADS VALUES ('1', 'adserver', '2024-01-08 08:00:00');

CREATE TABLE MSDB (
    dbVersion TEXT
);

INSERT INTO MSDB VALUES ('1.0');

CREATE TABLE MSCONFIG (
    feature TEXT,
    status TEXT,
    auditedTime TEXT
);

INSERT INTO MSCONFIG VALUES ('Adsblock', '1', '2024-01-08 08:00:00');
INSERT INTO MSCONFIG VALUES ('NFC Reader', '1', '2024-01-08 08:00:00');
INSERT INTO MSCONFIG VALUES ('Offline Mode', '1', '2024-01-08 08:00:00');
INSERT INTO MSCONFIG VALUES ('Push Message', '1', '2024-01-08 08:00:00');
