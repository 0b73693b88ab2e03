-- Schema of the sample content database served by the content server stand-in (getdbnoimages.ashx).
-- Table and column names are those the app's ORMLite models and queries use (db/models, handlers); tables the
-- app never reads (SekundaPoi, DistanceFilter, GameResult) are left out.
-- Storage as ORMLite on Android keeps it: booleans INTEGER 0/1, dates TEXT 'yyyy-MM-dd HH:mm:ss',
-- floats REAL, UUID TEXT, byte[] BLOB. The server fills Binary.BinaryData from the file named in
-- Binary.Data (under binaries/) and empties it again in the database it serves.

CREATE TABLE Language (Id INTEGER PRIMARY KEY, Name TEXT, Code TEXT, DefaultLanguage INTEGER);
CREATE TABLE Text (Id INTEGER PRIMARY KEY);
CREATE TABLE TextLanguage (Id INTEGER PRIMARY KEY, TextId INTEGER, LanguageId INTEGER, TextValue TEXT);
CREATE TABLE Binary (Id INTEGER PRIMARY KEY, Data TEXT, MimeType TEXT NOT NULL, TypeEnum INTEGER,
    Modified TEXT NOT NULL, ForceDownload INTEGER, BinaryData BLOB);
CREATE TABLE BinaryLanguage (Id INTEGER PRIMARY KEY, BinaryId INTEGER, LanguageId INTEGER, NarrativPoiId INTEGER,
    PoiThemeImageId INTEGER);
CREATE TABLE Config (Name TEXT, Value TEXT, BinaryId INTEGER);
CREATE TABLE Module (Id INTEGER PRIMARY KEY, ModuleKey TEXT, Enabled INTEGER);

CREATE TABLE StrokeColor (Id INTEGER PRIMARY KEY, ColorCode TEXT);
CREATE TABLE Theme (Id INTEGER PRIMARY KEY NOT NULL, HideInFilterMenu INTEGER, Publish INTEGER, NameTextId INTEGER,
    ToggleButtonDisabledImageId INTEGER, DefaultSelected INTEGER NOT NULL, StrokeColorId INTEGER,
    ToggleButtonEnabledImageId INTEGER, IconImageId INTEGER, SortIndex INTEGER, MultipleIconImageId INTEGER,
    HiddenIconImageId INTEGER);
CREATE TABLE PoiType (Id INTEGER PRIMARY KEY NOT NULL, TypeNameTextId INTEGER, MapIkonImageId INTEGER,
    DisablePartOfRoute INTEGER, DisableProximity INTEGER, HideOnMap INTEGER NOT NULL);
CREATE TABLE Poi (Id INTEGER PRIMARY KEY, NameTextId INTEGER, Latitude REAL, Longitude REAL, ThumbImageId INTEGER,
    MapMarkerImageId INTEGER, PoiTypeId INTEGER, NotifikationRadius INTEGER, FromDate TEXT, ToDate TEXT,
    IntroImageId INTEGER, Address TEXT, MailAddress TEXT, PhoneNumber TEXT, InternetAddress TEXT);
CREATE TABLE PoiTheme (Id INTEGER PRIMARY KEY NOT NULL, PoiId INTEGER NOT NULL, DescriptionTextId INTEGER,
    ThemeId INTEGER NOT NULL, SortIndex INTEGER, ThemeImageId INTEGER);
CREATE TABLE PoiThemeImage (Id INTEGER PRIMARY KEY NOT NULL, ImageId INTEGER, PoiThemeId INTEGER NOT NULL,
    SortIndex INTEGER, VideoImageId INTEGER, TextId INTEGER);
CREATE TABLE Shop (Id INTEGER PRIMARY KEY, PoiThemeId INTEGER, NameTextId INTEGER, ButtonTextId INTEGER, ShopUrl TEXT);
CREATE TABLE PoiPoi (Id INTEGER PRIMARY KEY, ParentPoiId INTEGER, ChildPoiId INTEGER);
CREATE TABLE Facility (Id INTEGER PRIMARY KEY NOT NULL, NameTextId INTEGER, DescriptionTextId INTEGER, ImageId INTEGER);
CREATE TABLE PoiFacility (Id INTEGER PRIMARY KEY NOT NULL, PoiId INTEGER, FacilityId INTEGER);

CREATE TABLE Route (Id INTEGER PRIMARY KEY, NameTextId INTEGER, Distance REAL, EstimatedTime REAL, StrokeColorId INTEGER,
    MapMarkerImageId INTEGER, ImageId INTEGER, DescriptionTextId INTEGER, Publish INTEGER);
CREATE TABLE RouteTheme (Id INTEGER PRIMARY KEY, ThemeId INTEGER, RouteId INTEGER);
CREATE TABLE PoiRoute (Id INTEGER PRIMARY KEY, RouteId INTEGER, PoiId INTEGER, SortIndex INTEGER,
    DisableRouteStart INTEGER);
CREATE TABLE RoutePart (Id INTEGER PRIMARY KEY NOT NULL, RouteId INTEGER);
CREATE TABLE RoutePartElement (Id INTEGER PRIMARY KEY NOT NULL, RoutePartId INTEGER, Latitude REAL, Longitude REAL);
CREATE TABLE RouteStartPoints (Id INTEGER PRIMARY KEY, RouteId INTEGER, Latitude REAL, Longitude REAL);

CREATE TABLE ProfileSelect (Id INTEGER PRIMARY KEY NOT NULL, NameTextId INTEGER, IconImageId INTEGER, SortIndex INTEGER);
CREATE TABLE ProfileSelectTheme (Id INTEGER PRIMARY KEY NOT NULL, ProfileSelectId INTEGER, ThemeId INTEGER);
CREATE TABLE ProfileSelectPoi (Id INTEGER PRIMARY KEY NOT NULL, ProfileSelectId INTEGER NOT NULL, PoiId INTEGER NOT NULL);
CREATE TABLE ProfileSelectRoute (Id INTEGER PRIMARY KEY NOT NULL, ProfileSelectId INTEGER NOT NULL,
    RouteId INTEGER NOT NULL);

CREATE TABLE Quiz (Id INTEGER PRIMARY KEY NOT NULL, NameTextId INTEGER, PoiId INTEGER, SubmitToken TEXT,
    IsCompetition INTEGER, BinaryId INTEGER);
CREATE TABLE Question (Id INTEGER PRIMARY KEY NOT NULL, QuizId INTEGER, TextId INTEGER, SortIndex INTEGER);
CREATE TABLE AnswerOption (Id INTEGER PRIMARY KEY NOT NULL, QuestionId INTEGER, TextId INTEGER,
    RightAnswer INTEGER NOT NULL, SortIndex INTEGER);
CREATE TABLE Game (Id INTEGER PRIMARY KEY, Publish INTEGER, NameTextId INTEGER, SubmitToken TEXT, PoiId INTEGER,
    BackgroundImageId INTEGER, DescriptionTextId INTEGER);
CREATE TABLE GameQuestion (Id INTEGER PRIMARY KEY NOT NULL, QuestionTextId INTEGER, Longitude REAL, Latitude REAL,
    QRValue TEXT, GameId INTEGER NOT NULL, NameTextId INTEGER, IconImageId INTEGER, QuestionImageId INTEGER,
    SortIndex INTEGER);
CREATE TABLE GameAnswer (Id INTEGER PRIMARY KEY NOT NULL, GameQuestionId INTEGER NOT NULL, AnswerTextId INTEGER,
    IsCorrectAnswer INTEGER NOT NULL);

CREATE TABLE TreasureStory (Id INTEGER PRIMARY KEY NOT NULL, NameTextId INTEGER, IkonImageId INTEGER,
    FoundIkonImageId INTEGER);
CREATE TABLE Treasure (Id INTEGER PRIMARY KEY NOT NULL, NameTextId INTEGER, Latitude REAL, Longitude REAL,
    TreasureStoryId INTEGER);
CREATE TABLE TreasureStoryPart (Id INTEGER PRIMARY KEY NOT NULL, TreasureStoryId INTEGER, TextId INTEGER);

CREATE TABLE InfoCategory (Id INTEGER PRIMARY KEY, NameTextId INTEGER, SortIndex INTEGER);
CREATE TABLE InfoElement (Id INTEGER PRIMARY KEY, HeadingTextId INTEGER, DescriptionTextId INTEGER,
    InfoCategoryId INTEGER, SortIndex INTEGER);
CREATE TABLE InfoElementImage (Id INTEGER PRIMARY KEY, InfoElementId INTEGER, ImageId INTEGER, SortIndex INTEGER);
CREATE TABLE IntroElement (Id INTEGER PRIMARY KEY, HeadingTextId INTEGER, DescriptionTextId INTEGER, SortIndex INTEGER,
    IconImageId INTEGER, BackgroundImageId INTEGER);

CREATE TABLE Event (Id INTEGER PRIMARY KEY NOT NULL, NameTextId INTEGER, DescriptionTextId INTEGER,
    ModifiedDate TEXT NOT NULL, EventType INTEGER, BinaryId INTEGER, Price REAL, Publish INTEGER);
CREATE TABLE EventTime (Id INTEGER PRIMARY KEY NOT NULL, StartTime TEXT NOT NULL, EndTime TEXT, Price REAL,
    EventId INTEGER NOT NULL, EventLocationId INTEGER);
CREATE TABLE EventLocation (Id INTEGER PRIMARY KEY NOT NULL, EventId INTEGER NOT NULL, PoiId INTEGER,
    NameTextId INTEGER, Address TEXT, Latitude REAL, Longitude REAL);
CREATE TABLE EventImage (Id INTEGER PRIMARY KEY NOT NULL, EventId INTEGER NOT NULL, BinaryId INTEGER, SortIndex INTEGER);

CREATE TABLE Map (Id INTEGER PRIMARY KEY, Name TEXT, Size INTEGER, LatitudeNE REAL, LongitudeNE REAL, LatitudeSW REAL,
    LongitudeSW REAL, MbtilesUrl TEXT, OnlineUrl TEXT, ForceDownload INTEGER, ChangeDate TEXT);
CREATE TABLE MapLayer (Id INTEGER PRIMARY KEY, StrokeColorId INTEGER);
CREATE TABLE MapPolyline (Id INTEGER PRIMARY KEY, MapLayerId INTEGER, Latitude REAL, Longitude REAL);
CREATE TABLE MapArea (Id INTEGER PRIMARY KEY);
CREATE TABLE MapAreaPart (Id INTEGER PRIMARY KEY, AreaId INTEGER, ZIndex REAL, BorderColor INTEGER, BorderOpacity REAL,
    BorderWidth REAL, FillColor INTEGER, FillOpacity REAL);
CREATE TABLE MapAreaElement (Id INTEGER PRIMARY KEY, MapAreaPartId INTEGER, Latitude REAL, Longitude REAL);

CREATE TABLE Narrativ (Id INTEGER PRIMARY KEY, NameTextId INTEGER, DescriptionTextId INTEGER, NarrativPoiId INTEGER,
    IconImageId INTEGER, Distance REAL, EstimatedTime INTEGER);
CREATE TABLE NarrativPoi (Id INTEGER PRIMARY KEY, NarrativId INTEGER, SortIndex INTEGER, Latitude REAL, Longitude REAL,
    IconImageId INTEGER, BackgroundImageId INTEGER, GeneralDescriptionTextId INTEGER, DescriptionTextId INTEGER,
    VideoThumbnailImageId INTEGER);
CREATE TABLE NarrativPoiChoise (Id INTEGER PRIMARY KEY, NarrativPoiId INTEGER, ChoiseNarrativPoiId INTEGER,
    ChoiseTextId INTEGER);
CREATE TABLE NarrativRouteElement (Id INTEGER PRIMARY KEY, NarrativPoiChoiseId INTEGER, Latitude REAL, Longitude REAL);

CREATE TABLE LockPattern (Id INTEGER PRIMARY KEY, Pattern TEXT);
CREATE TABLE LockPatternCallAction (Id INTEGER PRIMARY KEY, Name TEXT);
CREATE TABLE LockPatternAction (Id INTEGER PRIMARY KEY NOT NULL, Source TEXT, LockPatternId INTEGER,
    LockPatternCallActionId INTEGER);
CREATE TABLE IBeacon (Id INTEGER PRIMARY KEY NOT NULL, UUID TEXT, Minor INTEGER, Major INTEGER, Name TEXT,
    Description TEXT);
CREATE TABLE IBeaconCallAction (Id INTEGER PRIMARY KEY, Name TEXT);
CREATE TABLE IBeaconAction (Id INTEGER PRIMARY KEY NOT NULL, Source TEXT, ActionType INTEGER NOT NULL,
    IBeaconCallActionId INTEGER, IBeaconId INTEGER);
