-- Sample content of the content server stand-in, in two languages (1 = da, the default; 2 = en).
-- Runs after schema.sql. Every *TextId has a Text row and a TextLanguage row per language
-- (TextLanguage.Id = 2 * TextId - 1 for da, 2 * TextId for en). Binary.Data names the file under
-- binaries/ that the server loads into Binary.BinaryData. Map URLs name localhost:18765; the server
-- rewrites their host to the one a request came to. Coordinates around Aarhus, Denmark.

PRAGMA user_version = 1;

INSERT INTO Language (Id, Name, Code, DefaultLanguage) VALUES
 (1, 'Dansk', 'da', 1),
 (2, 'English', 'en', 0);

INSERT INTO Module (Id, ModuleKey, Enabled) VALUES
 (1, 'MODULE_QUIZ', 1),
 (2, 'MODULE_GAME', 1),
 (3, 'MODULE_NARRATIVE', 1),
 (4, 'MODULE_EVENT', 1),
 (5, 'MODULE_TREASURE', 0),
 (6, 'MODULE_PROFILESELECT', 0),
 (7, 'MODULE_LOCKPATTERN', 1),
 (8, 'MODULE_IBEACON', 0),
 (9, 'MODULE_PUSH', 0);

INSERT INTO Config (Name, Value, BinaryId) VALUES
 ('MAP_CLUSTER_ICON', 'true', 1),
 ('MAP_NARRATIV_ICON', 'true', 2),
 ('ROUTE_DEFAULT_ICON', 'false', 3),
 ('MAP_CHOOSER_ACTIVE', 'true', 0),
 ('SHOW_POI_LIST_ON_APP_START', 'false', 0),
 ('SHOW_EVENT_LIST_ON_APP_START', 'false', 0);

-- TypeEnum is not read by the app; here 1 = image, 2 = audio, 3 = video.
INSERT INTO Binary (Id, Data, MimeType, TypeEnum, Modified, ForceDownload) VALUES
 (1, 'icon-cluster.png', 'image/png', 1, '2024-01-01 12:00:00', 1),
 (2, 'icon-narrative.png', 'image/png', 1, '2024-01-01 12:00:00', 1),
 (3, 'icon-route.png', 'image/png', 1, '2024-01-01 12:00:00', 1),
 (10, 'theme1-on.png', 'image/png', 1, '2024-01-01 12:00:00', 1),
 (11, 'theme1-off.png', 'image/png', 1, '2024-01-01 12:00:00', 1),
 (13, 'theme1-multi.png', 'image/png', 1, '2024-01-01 12:00:00', 1),
 (14, 'theme1-marker.png', 'image/png', 1, '2024-01-01 12:00:00', 1),
 (16, 'theme2-off.png', 'image/png', 1, '2024-01-01 12:00:00', 1),
 (18, 'theme2-multi.png', 'image/png', 1, '2024-01-01 12:00:00', 1),
 (19, 'theme2-marker.png', 'image/png', 1, '2024-01-01 12:00:00', 1),
 (21, 'poi-marker.png', 'image/png', 1, '2024-01-01 12:00:00', 1),
 (30, 'poi1-thumb.png', 'image/png', 1, '2024-01-01 12:00:00', 0),
 (31, 'poi2-thumb.png', 'image/png', 1, '2024-01-01 12:00:00', 0),
 (32, 'poi3-thumb.png', 'image/png', 1, '2024-01-01 12:00:00', 0),
 (40, 'poi1-t1.jpg', 'image/jpeg', 1, '2024-01-01 12:00:00', 0),
 (41, 'poi1-t2.jpg', 'image/jpeg', 1, '2024-01-01 12:00:00', 0),
 (42, 'poi2-t1.jpg', 'image/jpeg', 1, '2024-01-01 12:00:00', 0),
 (43, 'poi3-t2.jpg', 'image/jpeg', 1, '2024-01-01 12:00:00', 0),
 (44, 'gallery-image.jpg', 'image/jpeg', 1, '2024-01-01 12:00:00', 0),
 (45, 'gallery-video.mp4', 'video/mp4', 3, '2024-01-01 12:00:00', 0),
 (46, 'gallery-video-thumb.png', 'image/png', 1, '2024-01-01 12:00:00', 0),
 (47, 'audio-da.mp3', 'audio/mpeg', 2, '2024-01-01 12:00:00', 0),
 (48, 'audio-en.mp3', 'audio/mpeg', 2, '2024-01-01 12:00:00', 0),
 (49, 'gallery-anim.gif', 'image/gif', 1, '2024-01-01 12:00:00', 0),
 (50, 'facility-toilet.png', 'image/png', 1, '2024-01-01 12:00:00', 0),
 (51, 'facility-parking.png', 'image/png', 1, '2024-01-01 12:00:00', 0),
 (52, 'route1.jpg', 'image/jpeg', 1, '2024-01-01 12:00:00', 0),
 (54, 'quiz1.png', 'image/png', 1, '2024-01-01 12:00:00', 0),
 (55, 'game-background.jpg', 'image/jpeg', 1, '2024-01-01 12:00:00', 0),
 (56, 'game-question-icon.png', 'image/png', 1, '2024-01-01 12:00:00', 1),
 (57, 'game-question1.png', 'image/png', 1, '2024-01-01 12:00:00', 0),
 (58, 'game-question2.png', 'image/png', 1, '2024-01-01 12:00:00', 0),
 (60, 'narrativ-icon.png', 'image/png', 1, '2024-01-01 12:00:00', 1),
 (61, 'narrativpoi-icon.png', 'image/png', 1, '2024-01-01 12:00:00', 1),
 (62, 'narrativpoi-bg.jpg', 'image/jpeg', 1, '2024-01-01 12:00:00', 0),
 (63, 'narrativpoi-videothumb.png', 'image/png', 1, '2024-01-01 12:00:00', 0),
 (64, 'narrativ-video-da.mp4', 'video/mp4', 3, '2024-01-01 12:00:00', 0),
 (65, 'narrativ-video-en.mp4', 'video/mp4', 3, '2024-01-01 12:00:00', 0),
 (70, 'info-image.png', 'image/png', 1, '2024-01-01 12:00:00', 0),
 (71, 'intro-icon.png', 'image/png', 1, '2024-01-01 12:00:00', 0),
 (72, 'intro-bg1.jpg', 'image/jpeg', 1, '2024-01-01 12:00:00', 0),
 (73, 'intro-bg2.jpg', 'image/jpeg', 1, '2024-01-01 12:00:00', 0),
 (74, 'event1.png', 'image/png', 1, '2024-01-01 12:00:00', 0),
 (75, 'event2.png', 'image/png', 1, '2024-01-01 12:00:00', 0),
 (76, 'profile-icon.png', 'image/png', 1, '2024-01-01 12:00:00', 0);

INSERT INTO Text (Id) VALUES
 (1), (2),
 (10), (11), (12), (13), (14), (15), (16), (17), (18), (19), (20), (21), (22), (23), (24), (25), (26),
 (30), (31),
 (40), (41), (42), (43), (44), (45), (46), (47), (48), (49), (50), (51), (52), (55), (56), (57), (58),
 (60), (61), (62), (63), (64), (65), (66), (67), (68), (69), (70), (71),
 (80), (81), (82), (83), (84), (85), (86), (87), (88), (89),
 (100), (101), (102), (103), (104), (105), (106), (107),
 (110), (111), (112), (113),
 (120), (121), (122), (123), (124), (125), (126), (127), (128),
 (130), (131),
 (140), (141), (142), (143), (144);

INSERT INTO TextLanguage (Id, TextId, LanguageId, TextValue) VALUES
 -- themes
 (1, 1, 1, 'Natur'), (2, 1, 2, 'Nature'),
 (3, 2, 1, 'Kultur'), (4, 2, 2, 'Culture'),
 -- POIs
 (19, 10, 1, 'Skovsøen'), (20, 10, 2, 'The Forest Lake'),
 (21, 11, 1, 'Udsigtstårnet'), (22, 11, 2, 'The Lookout Tower'),
 (23, 12, 1, 'Strandengen'), (24, 12, 2, 'The Salt Meadow'),
 (25, 13, 1, '<p>Søen ligger midt i skoven. <b>Se efter isfugle</b> ved broen.</p>'),
 (26, 13, 2, '<p>The lake lies in the middle of the forest. <b>Look for kingfishers</b> by the bridge.</p>'),
 (27, 14, 1, 'Søen blev gravet i 1800-tallet og gav vand til møllen.'),
 (28, 14, 2, 'The lake was dug in the 19th century and fed the mill.'),
 (29, 15, 1, 'Fra tårnet ser man ud over skoven og bugten.'),
 (30, 15, 2, 'From the tower you look out over the forest and the bay.'),
 (31, 16, 1, 'Engen oversvømmes om vinteren, og mange fugle raster her.'),
 (32, 16, 2, 'The meadow floods in winter, and many birds rest here.'),
 (33, 17, 1, 'Søen om sommeren'), (34, 17, 2, 'The lake in summer'),
 (35, 18, 1, 'En tur rundt om søen'), (36, 18, 2, 'A walk around the lake'),
 (37, 19, 1, 'Lyt til søen'), (38, 19, 2, 'Listen to the lake'),
 (39, 20, 1, 'Vinden over vandet'), (40, 20, 2, 'Wind over the water'),
 (41, 21, 1, 'Naturbutikken'), (42, 21, 2, 'The nature shop'),
 (43, 22, 1, 'Køb billet'), (44, 22, 2, 'Buy a ticket'),
 (45, 23, 1, 'Toilet'), (46, 23, 2, 'Toilet'),
 (47, 24, 1, 'Toiletter ved parkeringspladsen.'), (48, 24, 2, 'Toilets by the car park.'),
 (49, 25, 1, 'Parkering'), (50, 25, 2, 'Parking'),
 (51, 26, 1, 'Gratis parkering hele året.'), (52, 26, 2, 'Free parking all year.'),
 -- route
 (59, 30, 1, 'Søruten'), (60, 30, 2, 'The Lake Trail'),
 (61, 31, 1, 'En rute fra søen op til udsigtstårnet.'), (62, 31, 2, 'A trail from the lake up to the lookout tower.'),
 -- quizzes
 (79, 40, 1, 'Skovquiz'), (80, 40, 2, 'Forest quiz'),
 (81, 41, 1, 'Hvilken fugl er blå og orange?'), (82, 41, 2, 'Which bird is blue and orange?'),
 (83, 42, 1, 'Hvornår blev søen gravet?'), (84, 42, 2, 'When was the lake dug?'),
 (85, 43, 1, 'Hvad drev søens vand?'), (86, 43, 2, 'What did the lake''s water drive?'),
 (87, 44, 1, 'Isfuglen'), (88, 44, 2, 'The kingfisher'),
 (89, 45, 1, 'Solsorten'), (90, 45, 2, 'The blackbird'),
 (91, 46, 1, 'Krågen'), (92, 46, 2, 'The crow'),
 (93, 47, 1, 'I 1600-tallet'), (94, 47, 2, 'In the 17th century'),
 (95, 48, 1, 'I 1800-tallet'), (96, 48, 2, 'In the 19th century'),
 (97, 49, 1, 'I 1950''erne'), (98, 49, 2, 'In the 1950s'),
 (99, 50, 1, 'Et tog'), (100, 50, 2, 'A train'),
 (101, 51, 1, 'En bil'), (102, 51, 2, 'A car'),
 (103, 52, 1, 'En mølle'), (104, 52, 2, 'A mill'),
 (109, 55, 1, 'Strandkonkurrence'), (110, 55, 2, 'Shore competition'),
 (111, 56, 1, 'Hvornår oversvømmes engen?'), (112, 56, 2, 'When does the meadow flood?'),
 (113, 57, 1, 'Om vinteren'), (114, 57, 2, 'In winter'),
 (115, 58, 1, 'Om sommeren'), (116, 58, 2, 'In summer'),
 -- game
 (119, 60, 1, 'Tårnjagten'), (120, 60, 2, 'The Tower Hunt'),
 (121, 61, 1, 'Find de to poster ved tårnet og svar på spørgsmålene.'),
 (122, 61, 2, 'Find the two posts by the tower and answer the questions.'),
 (123, 62, 1, 'Post 1'), (124, 62, 2, 'Post 1'),
 (125, 63, 1, 'Hvor mange trin har tårnet?'), (126, 63, 2, 'How many steps does the tower have?'),
 (127, 64, 1, '120'), (128, 64, 2, '120'),
 (129, 65, 1, '80'), (130, 65, 2, '80'),
 (131, 66, 1, '200'), (132, 66, 2, '200'),
 (133, 67, 1, 'Post 2'), (134, 67, 2, 'Post 2'),
 (135, 68, 1, 'Hvad er tårnet bygget af?'), (136, 68, 2, 'What is the tower built of?'),
 (137, 69, 1, 'Sten'), (138, 69, 2, 'Stone'),
 (139, 70, 1, 'Træ'), (140, 70, 2, 'Wood'),
 (141, 71, 1, 'Stål'), (142, 71, 2, 'Steel'),
 -- narrative
 (159, 80, 1, 'Skovens fortælling'), (160, 80, 2, 'The Tale of the Forest'),
 (161, 81, 1, 'Følg ugleen gennem skoven og vælg din egen vej.'),
 (162, 81, 2, 'Follow the owl through the forest and choose your own way.'),
 (163, 82, 1, 'Ved skovens kant'), (164, 82, 2, 'At the edge of the forest'),
 (165, 83, 1, 'Uglen venter på dig. Hvor vil du gå hen?'), (166, 83, 2, 'The owl is waiting for you. Where will you go?'),
 (167, 84, 1, 'Ved søen'), (168, 84, 2, 'By the lake'),
 (169, 85, 1, 'Uglen viser dig isfuglens rede.'), (170, 85, 2, 'The owl shows you the kingfisher''s nest.'),
 (171, 86, 1, 'På engen'), (172, 86, 2, 'On the meadow'),
 (173, 87, 1, 'Uglen viser dig harens leje.'), (174, 87, 2, 'The owl shows you the hare''s form.'),
 (175, 88, 1, 'Gå mod søen'), (176, 88, 2, 'Walk to the lake'),
 (177, 89, 1, 'Gå mod engen'), (178, 89, 2, 'Walk to the meadow'),
 -- information
 (199, 100, 1, 'Om parken'), (200, 100, 2, 'About the park'),
 (201, 101, 1, 'Praktisk'), (202, 101, 2, 'Practical'),
 (203, 102, 1, 'Historie'), (204, 102, 2, 'History'),
 (205, 103, 1, '<p>Parken blev åbnet for offentligheden i 1920.</p>'),
 (206, 103, 2, '<p>The park opened to the public in 1920.</p>'),
 (207, 104, 1, 'Dyreliv'), (208, 104, 2, 'Wildlife'),
 (209, 105, 1, 'Her lever rådyr, ræve og mange fugle.'), (210, 105, 2, 'Roe deer, foxes and many birds live here.'),
 (211, 106, 1, 'Åbningstider'), (212, 106, 2, 'Opening hours'),
 (213, 107, 1, 'Parken er åben hele døgnet.'), (214, 107, 2, 'The park is open day and night.'),
 -- intro
 (219, 110, 1, 'Velkommen'), (220, 110, 2, 'Welcome'),
 (221, 111, 1, 'Oplev parkens natur og kultur.'), (222, 111, 2, 'Discover the park''s nature and culture.'),
 (223, 112, 1, 'Find vej'), (224, 112, 2, 'Find your way'),
 (225, 113, 1, 'Kortet viser dig rundt.'), (226, 113, 2, 'The map shows you around.'),
 -- events
 (239, 120, 1, 'Guidet tur'), (240, 120, 2, 'Guided walk'),
 (241, 121, 1, 'En naturvejleder viser rundt ved søen.'), (242, 121, 2, 'A ranger shows you around the lake.'),
 (243, 122, 1, 'Fuglekoncert'), (244, 122, 2, 'Bird concert'),
 (245, 123, 1, 'Lyt til fuglene ved havnen.'), (246, 123, 2, 'Listen to the birds by the harbour.'),
 (247, 124, 1, 'Ved Skovsøen'), (248, 124, 2, 'At the Forest Lake'),
 (249, 125, 1, 'Ved havnen'), (250, 125, 2, 'By the harbour'),
 (251, 126, 1, 'Sommerfest'), (252, 126, 2, 'Summer party'),
 (253, 127, 1, 'Fest på strandengen.'), (254, 127, 2, 'A party on the salt meadow.'),
 (255, 128, 1, 'På strandengen'), (256, 128, 2, 'On the salt meadow'),
 -- profiles
 (259, 130, 1, 'Familie'), (260, 130, 2, 'Family'),
 (261, 131, 1, 'Naturelsker'), (262, 131, 2, 'Nature lover'),
 -- treasure hunt
 (279, 140, 1, 'Skattejagt'), (280, 140, 2, 'Treasure hunt'),
 (281, 141, 1, 'Den gamle kiste'), (282, 141, 2, 'The old chest'),
 (283, 142, 1, 'Guldmønten'), (284, 142, 2, 'The gold coin'),
 (285, 143, 1, 'Pirat Per gemte sin kiste ved søen.'), (286, 143, 2, 'Pirate Per hid his chest by the lake.'),
 (287, 144, 1, 'Mønten ligger ved tårnet.'), (288, 144, 2, 'The coin lies by the tower.');

INSERT INTO StrokeColor (Id, ColorCode) VALUES
 (1, '#2E7D32'),
 (2, '#1565C0'),
 (3, '#C62828'),
 (4, '#F9A825');

-- The app reads neither Theme.ToggleButtonEnabledImageId nor Theme.IconImageId; theme 1's binary 10 stays as the
-- binary the start-up test finds after the full download.
INSERT INTO Theme (Id, HideInFilterMenu, Publish, NameTextId, ToggleButtonDisabledImageId, DefaultSelected, StrokeColorId,
    ToggleButtonEnabledImageId, IconImageId, SortIndex, MultipleIconImageId, HiddenIconImageId) VALUES
 (1, 0, 1, 1, 11, 1, 1, 10, 0, 1, 13, 14),
 (2, 0, 1, 2, 16, 0, 2, 0, 0, 2, 18, 19);

INSERT INTO PoiType (Id, TypeNameTextId, MapIkonImageId, DisablePartOfRoute, DisableProximity, HideOnMap) VALUES
 (1, 0, 0, 0, 0, 0);

INSERT INTO Poi (Id, NameTextId, Latitude, Longitude, ThumbImageId, MapMarkerImageId, PoiTypeId, NotifikationRadius,
    FromDate, ToDate, IntroImageId, Address, MailAddress, PhoneNumber, InternetAddress) VALUES
 (1, 10, 56.1530, 10.1950, 30, 0, 1, 50, NULL, NULL, 0, 'Skovvejen 1, 8000 Aarhus C', 'info@example.org',
  '+45 12 34 56 78', 'https://example.org/skovsoen'),
 (2, 11, 56.1575, 10.2050, 31, 0, 1, 0, NULL, NULL, 0, 'Tårnvej 2, 8000 Aarhus C', NULL, NULL, NULL),
 (3, 12, 56.1450, 10.2150, 32, 21, 1, 100, NULL, NULL, 0, 'Strandvejen 5, 8000 Aarhus C', NULL, '+45 87 65 43 21', NULL);

-- P1 has two tabs (themes 1 and 2); P2 is in theme 1, P3 in theme 2.
INSERT INTO PoiTheme (Id, PoiId, DescriptionTextId, ThemeId, SortIndex, ThemeImageId) VALUES
 (1, 1, 13, 1, 1, 40),
 (2, 1, 14, 2, 2, 41),
 (3, 2, 15, 1, 1, 42),
 (4, 3, 16, 2, 1, 43);

-- Gallery of P1's first tab: an image, a video with its thumbnail, an audio per language
-- (BinaryLanguage), a GIF.
INSERT INTO PoiThemeImage (Id, ImageId, PoiThemeId, SortIndex, VideoImageId, TextId) VALUES
 (1, 44, 1, 1, 0, 17),
 (2, 45, 1, 2, 46, 18),
 (3, 0, 1, 3, 0, 19),
 (4, 49, 1, 4, 0, 20),
 (5, 42, 3, 1, 0, 0);

INSERT INTO BinaryLanguage (Id, BinaryId, LanguageId, NarrativPoiId, PoiThemeImageId) VALUES
 (1, 47, 1, 0, 3),
 (2, 48, 2, 0, 3),
 (3, 64, 1, 1, 0),
 (4, 65, 2, 1, 0);

INSERT INTO Shop (Id, PoiThemeId, NameTextId, ButtonTextId, ShopUrl) VALUES
 (1, 1, 21, 22, 'https://example.org/shop');

INSERT INTO Facility (Id, NameTextId, DescriptionTextId, ImageId) VALUES
 (1, 23, 24, 50),
 (2, 25, 26, 51);

INSERT INTO PoiFacility (Id, PoiId, FacilityId) VALUES
 (1, 1, 1),
 (2, 1, 2);

INSERT INTO PoiPoi (Id, ParentPoiId, ChildPoiId) VALUES
 (1, 1, 2);

INSERT INTO Route (Id, NameTextId, Distance, EstimatedTime, StrokeColorId, MapMarkerImageId, ImageId, DescriptionTextId,
    Publish) VALUES
 (1, 30, 2400, 45, 3, 3, 52, 31, 1);

INSERT INTO RouteTheme (Id, ThemeId, RouteId) VALUES
 (1, 1, 1);

INSERT INTO PoiRoute (Id, RouteId, PoiId, SortIndex, DisableRouteStart) VALUES
 (1, 1, 1, 1, 0),
 (2, 1, 2, 2, 0);

INSERT INTO RoutePart (Id, RouteId) VALUES
 (1, 1);

-- in path order (the app reads them without ORDER BY)
INSERT INTO RoutePartElement (Id, RoutePartId, Latitude, Longitude) VALUES
 (1, 1, 56.1530, 10.1950),
 (2, 1, 56.1545, 10.1985),
 (3, 1, 56.1560, 10.2015),
 (4, 1, 56.1575, 10.2050),
 (5, 1, 56.1570, 10.2090);

INSERT INTO RouteStartPoints (Id, RouteId, Latitude, Longitude) VALUES
 (1, 1, 56.1530, 10.1950);

INSERT INTO ProfileSelect (Id, NameTextId, IconImageId, SortIndex) VALUES
 (1, 130, 76, 1),
 (2, 131, 76, 2);

-- Profile 1 takes theme 2 (P1, P3) and route R1 of theme 1 on its own; P2 stays out of it.
INSERT INTO ProfileSelectTheme (Id, ProfileSelectId, ThemeId) VALUES
 (1, 1, 2),
 (2, 2, 1),
 (3, 2, 2);

INSERT INTO ProfileSelectPoi (Id, ProfileSelectId, PoiId) VALUES
 (1, 1, 1);

INSERT INTO ProfileSelectRoute (Id, ProfileSelectId, RouteId) VALUES
 (1, 1, 1);

-- Quiz 1 on P1 (three questions); quiz 2 on P3 is a competition (asks for an email).
INSERT INTO Quiz (Id, NameTextId, PoiId, SubmitToken, IsCompetition, BinaryId) VALUES
 (1, 40, 1, 'quiz1-token', 0, 54),
 (2, 55, 3, 'quiz2-token', 1, 54);

INSERT INTO Question (Id, QuizId, TextId, SortIndex) VALUES
 (1, 1, 41, 1),
 (2, 1, 42, 2),
 (3, 1, 43, 3),
 (4, 2, 56, 1);

INSERT INTO AnswerOption (Id, QuestionId, TextId, RightAnswer, SortIndex) VALUES
 (1, 1, 44, 1, 1),
 (2, 1, 45, 0, 2),
 (3, 1, 46, 0, 3),
 (4, 2, 47, 0, 1),
 (5, 2, 48, 1, 2),
 (6, 2, 49, 0, 3),
 (7, 3, 50, 0, 1),
 (8, 3, 51, 0, 2),
 (9, 3, 52, 1, 3),
 (10, 4, 57, 1, 1),
 (11, 4, 58, 0, 2);

INSERT INTO Game (Id, Publish, NameTextId, SubmitToken, PoiId, BackgroundImageId, DescriptionTextId) VALUES
 (1, 1, 60, 'game1-token', 2, 55, 61);

INSERT INTO GameQuestion (Id, QuestionTextId, Longitude, Latitude, QRValue, GameId, NameTextId, IconImageId,
    QuestionImageId, SortIndex) VALUES
 (1, 63, 10.2045, 56.1580, 'GAME1-Q1', 1, 62, 56, 57, 1),
 (2, 68, 10.2060, 56.1570, 'GAME1-Q2', 1, 67, 56, 58, 2);

INSERT INTO GameAnswer (Id, GameQuestionId, AnswerTextId, IsCorrectAnswer) VALUES
 (1, 1, 64, 1),
 (2, 1, 65, 0),
 (3, 1, 66, 0),
 (4, 2, 69, 0),
 (5, 2, 70, 1),
 (6, 2, 71, 0);

INSERT INTO TreasureStory (Id, NameTextId, IkonImageId, FoundIkonImageId) VALUES
 (1, 140, 0, 0);

INSERT INTO Treasure (Id, NameTextId, Latitude, Longitude, TreasureStoryId) VALUES
 (1, 141, 56.1540, 10.1970, 1),
 (2, 142, 56.1560, 10.2030, 1);

INSERT INTO TreasureStoryPart (Id, TreasureStoryId, TextId) VALUES
 (1, 1, 143),
 (2, 1, 144);

INSERT INTO InfoCategory (Id, NameTextId, SortIndex) VALUES
 (1, 100, 1),
 (2, 101, 2);

INSERT INTO InfoElement (Id, HeadingTextId, DescriptionTextId, InfoCategoryId, SortIndex) VALUES
 (1, 102, 103, 1, 1),
 (2, 104, 105, 1, 2),
 (3, 106, 107, 2, 1);

INSERT INTO InfoElementImage (Id, InfoElementId, ImageId, SortIndex) VALUES
 (1, 1, 70, 1);

INSERT INTO IntroElement (Id, HeadingTextId, DescriptionTextId, SortIndex, IconImageId, BackgroundImageId) VALUES
 (1, 110, 111, 1, 71, 72),
 (2, 112, 113, 2, 71, 73);

-- Events (served by GetEvents.ashx): 1 is ongoing until 2035, 2 starts later, 3 has ended.
-- Event 2 has no BinaryId, so its image comes from EventImage.
INSERT INTO Event (Id, NameTextId, DescriptionTextId, ModifiedDate, EventType, BinaryId, Price, Publish) VALUES
 (1, 120, 121, '2024-01-01 12:00:00', 0, 74, 0, 1),
 (2, 122, 123, '2024-01-02 12:00:00', 0, 0, 50, 1),
 (3, 126, 127, '2021-05-01 12:00:00', 0, 74, 25, 1);

INSERT INTO EventLocation (Id, EventId, PoiId, NameTextId, Address, Latitude, Longitude) VALUES
 (1, 1, 1, 124, 'Skovvejen 1, 8000 Aarhus C', 56.1530, 10.1950),
 (2, 2, 0, 125, 'Havnegade 10, 8000 Aarhus C', 56.1520, 10.2130),
 (3, 3, 0, 128, 'Strandvejen 5, 8000 Aarhus C', 56.1450, 10.2150);

INSERT INTO EventTime (Id, StartTime, EndTime, Price, EventId, EventLocationId) VALUES
 (1, '2020-01-01 10:00:00', '2035-12-31 16:00:00', 0, 1, 1),
 (2, '2035-06-01 10:00:00', '2035-06-01 12:00:00', 0, 2, 2),
 (3, '2021-06-01 18:00:00', '2021-06-01 23:00:00', 0, 3, 3);

INSERT INTO EventImage (Id, EventId, BinaryId, SortIndex) VALUES
 (1, 2, 75, 1);

-- One map; the server builds maps/1.mbtiles for these bounds and serves its tiles online.
INSERT INTO Map (Id, Name, Size, LatitudeNE, LongitudeNE, LatitudeSW, LongitudeSW, MbtilesUrl, OnlineUrl,
    ForceDownload, ChangeDate) VALUES
 (1, 'Aarhus', 1, 56.1700, 10.2300, 56.1400, 10.1800, 'http://localhost:18765/maps/1.mbtiles',
  'http://localhost:18765/tiles/1/{z}/{x}/{y}.png', 0, '2024-01-01 12:00:00');

INSERT INTO MapLayer (Id, StrokeColorId) VALUES
 (1, 4);

INSERT INTO MapPolyline (Id, MapLayerId, Latitude, Longitude) VALUES
 (1, 1, 56.1480, 10.1850),
 (2, 1, 56.1500, 10.1900),
 (3, 1, 56.1490, 10.1980);

INSERT INTO MapArea (Id) VALUES
 (1);

INSERT INTO MapAreaPart (Id, AreaId, ZIndex, BorderColor, BorderOpacity, BorderWidth, FillColor, FillOpacity) VALUES
 (1, 1, 1, 4, 0.8, 2, 4, 0.3);

INSERT INTO MapAreaElement (Id, MapAreaPartId, Latitude, Longitude) VALUES
 (1, 1, 56.1460, 10.2100),
 (2, 1, 56.1460, 10.2200),
 (3, 1, 56.1430, 10.2200),
 (4, 1, 56.1430, 10.2100);

-- Distance (m) is also the geofence radius around NP1: 400 m keeps the narrative current on the walk to NP2 and NP3.
INSERT INTO Narrativ (Id, NameTextId, DescriptionTextId, NarrativPoiId, IconImageId, Distance, EstimatedTime) VALUES
 (1, 80, 81, 1, 60, 400, 30);

INSERT INTO NarrativPoi (Id, NarrativId, SortIndex, Latitude, Longitude, IconImageId, BackgroundImageId,
    GeneralDescriptionTextId, DescriptionTextId, VideoThumbnailImageId) VALUES
 (1, 1, 1, 56.1510, 10.1900, 61, 62, 82, 83, 63),
 (2, 1, 2, 56.1525, 10.1940, 61, 62, 84, 85, 63),
 (3, 1, 3, 56.1495, 10.1950, 61, 62, 86, 87, 63);

INSERT INTO NarrativPoiChoise (Id, NarrativPoiId, ChoiseNarrativPoiId, ChoiseTextId) VALUES
 (1, 1, 2, 88),
 (2, 1, 3, 89);

INSERT INTO NarrativRouteElement (Id, NarrativPoiChoiseId, Latitude, Longitude) VALUES
 (1, 1, 56.1510, 10.1900),
 (2, 1, 56.1518, 10.1920),
 (3, 1, 56.1525, 10.1940),
 (4, 2, 56.1510, 10.1900),
 (5, 2, 56.1502, 10.1925),
 (6, 2, 56.1495, 10.1950);

-- Patterns: cells of the 3x3 grid numbered 1..9 row by row, in drawing order.
INSERT INTO LockPattern (Id, Pattern) VALUES
 (1, '14789'),
 (2, '1235789'),
 (3, '1478963'),
 (4, '25896'),
 (5, '15963');

INSERT INTO LockPatternCallAction (Id, Name) VALUES
 (1, 'OPEN_POI'),
 (2, 'OPEN_ROUTE'),
 (3, 'OPEN_NARRATIVE'),
 (4, 'OPEN_GAME'),
 (5, 'OPEN_QUIZ');

INSERT INTO LockPatternAction (Id, Source, LockPatternId, LockPatternCallActionId) VALUES
 (1, '1', 1, 1),
 (2, '1', 2, 2),
 (3, '1', 3, 3),
 (4, '1', 4, 4),
 (5, '1', 5, 5);

INSERT INTO IBeacon (Id, UUID, Minor, Major, Name, Description) VALUES
 (1, '0d1e2f30-4a5b-4c6d-8e7f-90a1b2c3d4e5', 1, 100, 'Skovsøen', 'Beacon at the Forest Lake'),
 (2, '0d1e2f30-4a5b-4c6d-8e7f-90a1b2c3d4e5', 2, 100, 'Udsigtstårnet', 'Beacon at the Lookout Tower');

-- Only call action 1 (open a POI) is acted on by the app.
INSERT INTO IBeaconCallAction (Id, Name) VALUES
 (1, 'OPEN_POI');

INSERT INTO IBeaconAction (Id, Source, ActionType, IBeaconCallActionId, IBeaconId) VALUES
 (1, '1', 1, 1, 1),
 (2, '2', 2, 1, 2);
