package app.contact.model;
