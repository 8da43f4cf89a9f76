// Stand-in for the host's MetaCategory: which metadata an id belongs to; here a form and its entity share one document and id.
package kd.bos.metadata.dao;

public enum MetaCategory {
    Form, Entity
}
