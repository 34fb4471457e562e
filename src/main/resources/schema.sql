CREATE TABLE QueueTable (
	QueueName VARCHAR(255) NOT NULL,
	QueueState VARCHAR(32) NOT NULL,
	QueueType VARCHAR(32) NOT NULL,
	PRIMARY KEY (QueueName, QueueType)
);

CREATE TABLE EventTable (
	EventId VARCHAR(36) NOT NULL PRIMARY KEY,
	EventName VARCHAR(255),
	EventTriggeredBy VARCHAR(255),
	EventState VARCHAR(32),
	EventString LONG VARCHAR,
	QueueType VARCHAR(32),
	RemoteResponses LONG VARCHAR
);
